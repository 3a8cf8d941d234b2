package kd.bos.list.plugin;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;

/** Stand-in of the host platform: the base of a list form's plugin. */
public class AbstractListPlugin extends AbstractFormPlugin {
	public void setFilter(SetFilterEvent e) {
	}

	public void listRowClick(ListRowClickEvent evt) {
	}

	public void itemClick(ItemClickEvent evt) {
	}

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
	}
}
