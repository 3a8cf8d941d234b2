package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/** Stand-in of the host platform: the event before an operation; a plugin may cancel it. */
public class BeforeDoOperationEventArgs {
	private final FormOperate source;
	private boolean cancel;

	public BeforeDoOperationEventArgs(FormOperate source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return source.getListSelectedData();
	}
}
