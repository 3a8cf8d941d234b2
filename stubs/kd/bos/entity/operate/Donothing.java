package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

/** Stand-in of the host platform: the operation that changes nothing. */
public class Donothing extends FormOperate {
	public Donothing(String operateKey, ListSelectedRowCollection listSelectedData) {
		super(operateKey, listSelectedData);
	}
}
