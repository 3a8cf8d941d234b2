package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in of the host platform: the filters of a list before it loads; the user's and the plugin's own. */
public class SetFilterEvent {
	private final List<QFilter> qFilters;
	private List<QFilter> customQFilters = new ArrayList<>();

	public SetFilterEvent(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	public void setCustomQFilters(List<QFilter> customQFilters) {
		this.customQFilters = customQFilters;
	}
}
