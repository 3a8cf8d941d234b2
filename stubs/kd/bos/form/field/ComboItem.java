package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in of the host platform: an option of a combo field. */
public class ComboItem {
	private final LocaleString caption;
	private final String value;

	public ComboItem(LocaleString caption, String value) {
		this.caption = caption;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
