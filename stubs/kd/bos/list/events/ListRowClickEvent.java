package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

/** Stand-in of the host platform: a click on a row of a list. */
public class ListRowClickEvent extends EventObject {
	private final ListSelectedRow currentListSelectedRow;

	public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow) {
		super(source);
		this.currentListSelectedRow = currentListSelectedRow;
	}

	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}
}
