package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in of the host platform: an open list form. */
public interface IListView extends IFormView {
	void clearSelection();

	void refresh();

	ListSelectedRowCollection getSelectedRows();

	Object getFocusRowPkId();
}
