package kd.bos.message.channel.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The message service's cache: each channel's info by number, and the channels of each message type. */
public class MsgServiceCache {
	private static final Map<String, DynamicObject> CHANNEL_INFO = new ConcurrentHashMap<>();

	private static final Map<Object, String> TYPE_CHANNELS = new ConcurrentHashMap<>();

	/** Loads the channel's info anew, or drops it when the channel was deleted. */
	public static void refreshMsgChannelCacheInfo(String number, boolean isDelete) {
		CHANNEL_INFO.remove(number);
		if (!isDelete) {
			DynamicObject[] channels = BusinessDataServiceHelper.load("msg_channel", "id, number, name, enable",
					new QFilter[] { new QFilter("number", "=", number) });
			if (channels.length > 0) {
				CHANNEL_INFO.put(number, channels[0]);
			}
		}
	}

	public static DynamicObject getMsgChannelCacheInfo(String number) {
		return CHANNEL_INFO.get(number);
	}

	/** Null channels drop the type's entry. */
	public static void setChannelsOfType(Object typeId, String channels) {
		if (channels == null) {
			TYPE_CHANNELS.remove(typeId);
		} else {
			TYPE_CHANNELS.put(typeId, channels);
		}
	}

	public static String getChannelsOfType(Object typeId) {
		return TYPE_CHANNELS.get(typeId);
	}
}
