/*
 * isBlank trims toString; isEmpty only checks length.
 */
package kd.bos.dataentity.utils;

/** Stand-in of the host platform: text checks. */
public class StringUtils {
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
