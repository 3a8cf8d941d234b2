package kd.bos.message.channel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MessageChannelUtils {
	/** keyword -> number of the channel that serves it */
	private static volatile Map<String, String> tagKeyChannels = new HashMap<>();

	/** Rebuilds the cached keyword -> channel map from each stored channel's tagkey (keywords, comma-separated). */
	public static void updateMsgChannelTagKeyInCache() {
		Map<String, String> channelsOfKey = new HashMap<>();
		for (DynamicObject channel : BusinessDataServiceHelper.load("msg_channel", "number, tagkey", null)) {
			for (String tagKey : Objects.toString(channel.get("tagkey"), "").split(",")) {
				if (!tagKey.isBlank()) {
					channelsOfKey.put(tagKey.trim(), channel.getString("number"));
				}
			}
		}
		tagKeyChannels = channelsOfKey;
	}

	public static String getChannelOfTagKey(String tagKey) {
		return tagKeyChannels.get(tagKey);
	}
}
