package kd.bos.message.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MessageUtils {
	/** The entity of the operation log. */
	public static final String OPERATE_LOG = "bos_operatelog";

	private static final String MSG_CHANNEL = "msg_channel";

	private static final String MSG_TYPE = "msg_type";

	private static final String CHANNELS = "channels";

	/**
	 * Records an operation-log entry of the current user, now.
	 */
	public static void addOperateLog(String entity, String operateName, String description) {
		DynamicObject log = new DynamicObject(OPERATE_LOG);
		log.set("bizobj", entity);
		log.set("opname", operateName);
		log.set("opdescription", description);
		log.set("userid", RequestContext.get().getUserId());
		log.set("optime", new Date());
		SaveServiceHelper.save(new DynamicObject[] { log });
	}

	/**
	 * True for null, blank text, or a multi-language text with no text in any language.
	 */
	public static boolean isEmpty(Object value) {
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).values().stream().allMatch(StringUtils::isBlank);
		}
		return StringUtils.isBlank(value);
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Sets and saves the channel's enable. Returns false, changing nothing, when the channel already
	 * is in that state.
	 */
	public static boolean setEnable(Object channelPk, boolean enable) {
		DynamicObject channel = BusinessDataServiceHelper.loadSingle(channelPk, MSG_CHANNEL);
		if (channel.getBoolean("enable") == enable) {
			return false;
		}
		channel.set("enable", enable);
		SaveServiceHelper.save(new DynamicObject[] { channel });
		return true;
	}

	/**
	 * After a channel is enabled: when it is the preset yunzhijia channel, its cached info is loaded
	 * anew so that the message service sends through it. The channel is loaded when not given.
	 */
	public static void wrapYunzhijiaChannel(Object channelPk, DynamicObject channel) {
		DynamicObject msgChannel = channel == null ? BusinessDataServiceHelper.loadSingle(channelPk, MSG_CHANNEL) : channel;
		String number = msgChannel.getString("number");
		if (MessageChannels.getChannelValueOf(number) == MessageChannels.YUNZHIJIA) {
			MsgServiceCache.refreshMsgChannelCacheInfo(number, false);
		}
	}

	/**
	 * Removes the channel's id from the comma-separated channels of each message type (all stored
	 * types when none are given) and saves the changed types.
	 *
	 * @return the ids of the changed types, empty when none
	 */
	public static List<Object> removeChannelInMsgType(Object channelPk, DynamicObject[] msgTypes) {
		DynamicObject[] types = msgTypes == null ? BusinessDataServiceHelper.load(MSG_TYPE, "id, channels", null) : msgTypes;
		String channelId = String.valueOf(channelPk);
		List<Object> typeIds = new ArrayList<>();
		for (DynamicObject type : types) {
			List<String> channelIds = new ArrayList<>(Arrays.asList(Objects.toString(type.get(CHANNELS), "").split(",")));
			if (channelIds.removeIf(channelId::equals)) {
				type.set(CHANNELS, String.join(",", channelIds));
				SaveServiceHelper.save(new DynamicObject[] { type });
				typeIds.add(type.get("id"));
			}
		}
		return typeIds;
	}

	/**
	 * Puts the type's current channels into the message service's cache, or drops them when the type
	 * is gone.
	 */
	public static void updateChannelsOfTypeInCache(Object typePk) {
		DynamicObject type = BusinessDataServiceHelper.loadSingle(typePk, MSG_TYPE);
		MsgServiceCache.setChannelsOfType(typePk, type == null ? null : type.getString(CHANNELS));
	}
}
