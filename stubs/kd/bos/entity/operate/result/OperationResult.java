package kd.bos.entity.operate.result;

import java.util.List;
import java.util.Map;

/** Stand-in of the host platform: what an operation did. */
public class OperationResult {
	private final Map<Object, String> billNos;
	private final List<Object> successPkIds;
	private final boolean success;

	/** billNos: primary key before the operation (0 for a new record) -> number. */
	public OperationResult(Map<Object, String> billNos, List<Object> successPkIds, boolean success) {
		this.billNos = billNos;
		this.successPkIds = successPkIds;
		this.success = success;
	}

	public Map<Object, String> getBillNos() {
		return billNos;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public boolean isSuccess() {
		return success;
	}
}
