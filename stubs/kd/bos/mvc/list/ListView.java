/*
 * Loads its rows on start and on each search or refresh by passing the user's filters to the
 * plugin's setFilter and querying with those plus its custom filters. Clicks select rows by
 * primary key, failing for a key not shown; operations act on a copy of the selection.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in of the host platform: an open list form; it loads its rows through the plugin's setFilter. */
public class ListView extends FormView implements IListView {
	private List<QFilter> userFilters = new ArrayList<>();
	private final List<ListSelectedRow> rows = new ArrayList<>();
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private Object focusRowPkId;

	public ListView(FormShowParameter parameter, String entity) {
		super(parameter, entity);
	}

	@Override
	protected void start() {
		super.start();
		refresh();
	}

	private AbstractListPlugin listPlugin() {
		return (AbstractListPlugin) plugin;
	}

	/** The rows the list shows. */
	public List<ListSelectedRow> getRows() {
		return rows;
	}

	/** The user searches with the filter panel's filters. */
	public void search(QFilter... filters) {
		userFilters = Arrays.asList(filters);
		refresh();
	}

	/** The user selects these rows, clicking the last one. */
	public void clickRows(Object... pks) {
		selectedRows.clear();
		for (Object pk : pks) {
			selectedRows.add(row(pk));
		}
		listPlugin().listRowClick(new ListRowClickEvent(this, row(pks[pks.length - 1])));
	}

	public void clickItem(String itemKey) {
		listPlugin().itemClick(new ItemClickEvent(this, itemKey));
	}

	public void clickLink(Object pk) {
		focusRowPkId = row(pk).getPrimaryKeyValue();
		listPlugin().billListHyperLinkClick(new HyperLinkClickArgs());
	}

	private ListSelectedRow row(Object pk) {
		return rows.stream().filter(row -> row.getPrimaryKeyValue().equals(pk)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("the list shows no row " + pk));
	}

	@Override
	protected ListSelectedRowCollection selection() {
		ListSelectedRowCollection selection = new ListSelectedRowCollection();
		selection.addAll(selectedRows);
		return selection;
	}

	@Override
	public void clearSelection() {
		selectedRows.clear();
	}

	@Override
	public void refresh() {
		SetFilterEvent e = new SetFilterEvent(new ArrayList<>(userFilters));
		listPlugin().setFilter(e);
		List<QFilter> filters = new ArrayList<>(e.getQFilters());
		filters.addAll(e.getCustomQFilters());
		rows.clear();
		for (DynamicObject record : BusinessDataServiceHelper.load(entity, "", filters.toArray(new QFilter[0]))) {
			rows.add(new ListSelectedRow(record.get("id"), record.getString("number"), record.getString("name")));
		}
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	@Override
	public Object getFocusRowPkId() {
		return focusRowPkId;
	}
}
