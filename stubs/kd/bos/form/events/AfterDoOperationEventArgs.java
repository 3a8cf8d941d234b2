package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

/** Stand-in of the host platform: the event after an operation, with its result. */
public class AfterDoOperationEventArgs {
	private final FormOperate source;
	private final OperationResult operationResult;

	public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
		this.source = source;
		this.operationResult = operationResult;
	}

	public Object getSource() {
		return source;
	}

	public String getOperateKey() {
		return source.getOperateKey();
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
