/*
 * Builds a form from the forms.properties entries keyed by form id (.plugin, .entity, .list,
 * .fields), creating the plugin by reflection and giving it this object as both view and model; a
 * .list entry opens a ListView instead. New-status forms get a default per field type (empty
 * locale value, false, 0 or empty text), other statuses load the record of pkId; start then fires
 * registerListener, afterCreateNewData for new data only, beforeBindData and afterBindData in that
 * order. setValue fires propertyChanged only when the value differs. invokeOperation brackets each
 * operation with beforeDoOperation and afterDoOperation, saving or deleting through the service
 * helpers in between. Notifications, enable states and opened forms are only recorded in public
 * lists and maps for callers to read.
 */
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in of the host platform: opens a form of the project's registry (forms.properties) with its
 * plugin and fires the plugin's events as a user acts on it; the form is its own data model. It keeps
 * what the user is shown.
 */
public class FormView implements IFormView, IDataModel {
	private static final Properties FORMS = new Properties();

	static {
		try (InputStream in = FormView.class.getResourceAsStream("/forms.properties")) {
			FORMS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final FormShowParameter parameter;
	protected final AbstractFormPlugin plugin;
	protected final String entity;
	private final DynamicObject data;
	private final Map<String, String> pageCache = new HashMap<>();
	private final Map<String, ComboEdit> controls = new HashMap<>();
	public final List<String> tips = new ArrayList<>();
	public final List<String> successes = new ArrayList<>();
	public final Map<String, Boolean> enabled = new HashMap<>();
	/** The forms this form opened. */
	public final List<FormView> shownForms = new ArrayList<>();

	/** Opens the form: new data for ADDNEW, the stored record of the parameter's pkId otherwise. */
	public static FormView open(FormShowParameter parameter) {
		String formId = parameter.getFormId();
		if (FORMS.getProperty(formId + ".plugin") == null) {
			throw new IllegalArgumentException("no form " + formId);
		}
		String list = FORMS.getProperty(formId + ".list");
		FormView view = list == null ? new FormView(parameter, FORMS.getProperty(formId + ".entity")) : new ListView(parameter, list);
		view.start();
		return view;
	}

	protected FormView(FormShowParameter parameter, String entity) {
		this.parameter = parameter;
		this.entity = entity;
		try {
			plugin = (AbstractFormPlugin) Class.forName(FORMS.getProperty(parameter.getFormId() + ".plugin")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugin.setView(this);
		boolean newData = parameter.getStatus() == OperationStatus.ADDNEW;
		data = newData ? new DynamicObject(entity) : BusinessDataServiceHelper.loadSingle(parameter.getPkId(), entity);
		for (String field : FORMS.getProperty(parameter.getFormId() + ".fields", "").split(",")) {
			String[] nameAndType = field.split(":");
			String type = nameAndType.length > 1 ? nameAndType[1] : "";
			if (type.endsWith("combo")) {
				controls.put(nameAndType[0], type.equals("mulcombo") ? new MulComboEdit() : new ComboEdit());
			}
			if (newData && !type.isEmpty()) {
				data.set(nameAndType[0], type.equals("multilang") ? new OrmLocaleValue()
						: type.equals("checkbox") ? (Object) Boolean.FALSE : type.equals("number") ? (Object) 0 : "");
			}
		}
	}

	protected void start() {
		EventObject e = new EventObject(this);
		plugin.registerListener(e);
		if (parameter.getStatus() == OperationStatus.ADDNEW) {
			plugin.afterCreateNewData(e);
		}
		plugin.beforeBindData(e);
		plugin.afterBindData(e);
	}

	/**
	 * The user runs an operation: "save", "delete" or any other key (which does nothing). Null when
	 * cancelled. A form's number is required: a save with a blank number fails and stores nothing.
	 */
	public OperationResult invokeOperation(String operateKey) {
		ListSelectedRowCollection selected = selection();
		FormOperate operate = "save".equals(operateKey) ? new Save(operateKey, selected)
				: "delete".equals(operateKey) ? new Delete(operateKey, selected) : new Donothing(operateKey, selected);
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
		plugin.beforeDoOperation(before);
		if (before.isCancel()) {
			return null;
		}
		Map<Object, String> billNos = new LinkedHashMap<>();
		List<Object> pks = new ArrayList<>();
		boolean success = true;
		if (operate instanceof Save) {
			Object pk = data.get("id");
			billNos.put(pk == null ? 0L : pk, data.getString("number"));
			success = !(data.get("number") instanceof String number && number.isBlank());
			if (success) {
				if (pk != null) {
					data.set("modifydate", new Date());
				}
				SaveServiceHelper.save(new DynamicObject[] { data });
				pks.add(data.get("id"));
			}
		} else if (operate instanceof Delete) {
			for (ListSelectedRow row : selected) {
				BusinessDataServiceHelper.table(entity).remove(row.getPrimaryKeyValue());
				billNos.put(row.getPrimaryKeyValue(), row.getNumber());
				pks.add(row.getPrimaryKeyValue());
			}
		}
		OperationResult result = new OperationResult(billNos, pks, success);
		plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, result));
		return result;
	}

	protected ListSelectedRowCollection selection() {
		return new ListSelectedRowCollection();
	}

	/** The user closes the form. */
	public void close() {
		plugin.pageRelease(new EventObject(this));
	}

	@Override
	public Object getValue(String name) {
		return data.get(name);
	}

	/** Sets a value and fires propertyChanged when it changed. */
	@Override
	public void setValue(String name, Object value) {
		Object old = data.get(name);
		if (!Objects.equals(old, value)) {
			data.set(name, value);
			plugin.propertyChanged(new PropertyChangedArgs(() -> name, new ChangeData(value, old)));
		}
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
		}
	}

	@Override
	public void showTipNotification(String text) {
		tips.add(text);
	}

	@Override
	public void showTipNotification(String text, Integer millis) {
		showTipNotification(text);
	}

	@Override
	public void showSuccessNotification(String text) {
		successes.add(text);
	}

	@Override
	public void showSuccessNotification(String text, Integer millis) {
		showSuccessNotification(text);
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public void showForm(FormShowParameter formShowParameter) {
		shownForms.add(open(formShowParameter));
	}

	@Override
	public IDataModel getModel() {
		return this;
	}

	@Override
	public IPageCache getPageCache() {
		return new IPageCache() {
			@Override
			public void put(String key, String value) {
				pageCache.put(key, value);
			}

			@Override
			public String get(String key) {
				return pageCache.get(key);
			}

			@Override
			public void remove(String key) {
				pageCache.remove(key);
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getControl(String key) {
		return (T) controls.get(key);
	}
}
