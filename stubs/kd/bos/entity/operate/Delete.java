package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/** Stand-in of the host platform: the operation that removes the selected records. */
public class Delete extends FormOperate {
	public Delete(String operateKey, ListSelectedRowCollection listSelectedData) {
		super(operateKey, listSelectedData);
	}
}
