package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Stand-in of the host platform: an operation of a form, by its key, over the selected rows. */
public class FormOperate {
	private final String operateKey;
	private final ListSelectedRowCollection listSelectedData;

	public FormOperate(String operateKey, ListSelectedRowCollection listSelectedData) {
		this.operateKey = operateKey;
		this.listSelectedData = listSelectedData;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}
}
