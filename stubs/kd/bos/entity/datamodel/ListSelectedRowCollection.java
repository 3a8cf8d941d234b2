package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in of the host platform: the selected rows of a list; every row of the stand-in is a bill row. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	public ListSelectedRowCollection getBillListSelectedRowCollection() {
		return this;
	}
}
