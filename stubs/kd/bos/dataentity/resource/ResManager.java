package kd.bos.dataentity.resource;

/** Stand-in of the host platform: the resource texts; the stand-in has one language and gives the text as given. */
public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
