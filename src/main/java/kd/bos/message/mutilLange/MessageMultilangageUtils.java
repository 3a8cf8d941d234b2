package kd.bos.message.mutilLange;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class MessageMultilangageUtils {
	/** A LocaleString with the same text per language as the stored multi-language value. */
	public static LocaleString swithLocaleStringFromOrm(ILocaleString ormValue) {
		LocaleString localeString = new LocaleString();
		if (ormValue != null) {
			localeString.putAll(ormValue);
		}
		return localeString;
	}
}
