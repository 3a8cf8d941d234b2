package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/** Stand-in of the host platform: the operation that stores the form's data. */
public class Save extends FormOperate {
	public Save(String operateKey, ListSelectedRowCollection listSelectedData) {
		super(operateKey, listSelectedData);
	}
}
