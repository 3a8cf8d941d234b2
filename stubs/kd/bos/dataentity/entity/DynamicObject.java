package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Stand-in of the host platform: a record of an entity, its fields by name. */
public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	/** A copy, as the store hands out and keeps. */
	public DynamicObject(DynamicObject source) {
		this(source.entityName);
		values.putAll(source.values);
	}

	public String getEntityName() {
		return entityName;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public ILocaleString getLocaleString(String name) {
		return (ILocaleString) get(name);
	}
}
