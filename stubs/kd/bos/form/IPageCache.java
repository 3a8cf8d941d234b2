package kd.bos.form;

/** Stand-in of the host platform: the texts a form keeps while it is open. */
public interface IPageCache {
	void put(String key, String value);

	String get(String key);

	void remove(String key);
}
