package kd.bos.servicehelper.operation;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in of the host platform: stores records; a new one gets an id and its createdate and modifydate. */
public class SaveServiceHelper {
	private static final AtomicLong NEXT_ID = new AtomicLong(100000);

	public static void save(DynamicObject[] records) {
		for (DynamicObject record : records) {
			Object id = record.get("id");
			if (id == null || Long.valueOf(0).equals(id)) {
				Date now = new Date();
				record.set("id", NEXT_ID.incrementAndGet());
				if (record.get("createdate") == null) {
					record.set("createdate", now);
				}
				if (record.get("modifydate") == null) {
					record.set("modifydate", now);
				}
			}
			BusinessDataServiceHelper.table(record.getEntityName()).put(record.get("id"), new DynamicObject(record));
		}
	}
}
