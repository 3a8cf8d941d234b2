package kd.bos.dataentity.entity;

/** Stand-in of the host platform: the value of a multi-language field in a model. */
public class OrmLocaleValue extends LocaleString {
	public OrmLocaleValue() {
	}

	public OrmLocaleValue(String text) {
		super(text);
	}

	public String getLocaleValue() {
		return toString();
	}
}
