package kd.bos.message.util;

import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;

public class PluginUtil {
	/** True for null or blank text. */
	public static boolean isEmptyString(Object value) {
		return StringUtils.isBlank(value);
	}

	/** True when the whole text matches the pattern. */
	public static boolean matchPattern(String regex, String text) {
		return Pattern.matches(regex, text);
	}
}
