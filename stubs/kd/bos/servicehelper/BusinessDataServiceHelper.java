package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in of the host platform: reads records from its in-memory store; each read gives copies. */
public class BusinessDataServiceHelper {
	/** The store: entity -> primary key -> record, in the order stored. */
	public static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

	public static Map<Object, DynamicObject> table(String entity) {
		return STORE.computeIfAbsent(entity, key -> new LinkedHashMap<>());
	}

	/** The records that meet every filter; the stand-in reads every field, whatever fields asks for. */
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return table(entity).values().stream()
				.filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(record)))
				.map(DynamicObject::new).toArray(DynamicObject[]::new);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		DynamicObject record = table(entity).get(pk);
		return record == null ? null : new DynamicObject(record);
	}
}
