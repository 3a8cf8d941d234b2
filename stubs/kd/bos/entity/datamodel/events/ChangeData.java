package kd.bos.entity.datamodel.events;

/** Stand-in of the host platform: one changed value. */
public class ChangeData {
	private final Object newValue;
	private final Object oldValue;

	public ChangeData(Object newValue, Object oldValue) {
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}
}
