package kd.bos.dataentity.entity;

import java.util.Map;

/** Stand-in of the host platform: a text per language; toString is the current language's text, null if none. */
public interface ILocaleString extends Map<String, String> {
	String getItem(String lang);

	void setItem(String lang, String text);
}
