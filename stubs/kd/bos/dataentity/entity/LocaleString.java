package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Stand-in of the host platform: a multi-language text. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
	/** The current language of the stand-in. */
	public static final String CURRENT_LANG = "zh_CN";

	public LocaleString() {
	}

	public LocaleString(String text) {
		setItem(CURRENT_LANG, text);
	}

	@Override
	public String getItem(String lang) {
		return get(lang);
	}

	@Override
	public void setItem(String lang, String text) {
		put(lang, text);
	}

	@Override
	public String toString() {
		return get(CURRENT_LANG);
	}
}
