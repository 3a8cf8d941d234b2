package kd.bos.message.service.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import server.ChannelServer;

public class FailMessageUtil {
	private static final String FAILMESSAGE = "wf_msg_failmessage";

	private static final String[] FIELDS = { "sendername", "receiver", "entityname", "type", "channel", "tplscene", "tag",
			"createdate", "title", "content", "failreason", "runtimeconfig", "config", "msgurl", "tpl", "state", "toall" };

	/** The failed message's fields by name; empty when there is no such message. */
	public static Map<String, Object> getFailMessageById(Long failMsgId) {
		DynamicObject failMessage = BusinessDataServiceHelper.loadSingle(failMsgId, FAILMESSAGE);
		return failMessage == null ? new HashMap<>() : fields(failMessage);
	}

	private static Map<String, Object> fields(DynamicObject failMessage) {
		Map<String, Object> fields = new HashMap<>();
		for (String field : FIELDS) {
			fields.put(field, failMessage.get(field));
		}
		return fields;
	}

	/**
	 * Delivers each message that is not yet "success" again through its channel, when that channel is
	 * stored and enabled, and marks it "success". The messages are loaded when not given.
	 *
	 * @return the ids of the delivered messages
	 */
	public static List<Long> batchResendFailMessage(List<Long> failMsgIds, DynamicObject[] failMessages) {
		DynamicObject[] messages = failMessages == null
				? BusinessDataServiceHelper.load(FAILMESSAGE, "", new QFilter[] { new QFilter("id", "in", failMsgIds) })
				: failMessages;
		List<Long> sentIds = new ArrayList<>();
		for (DynamicObject message : messages) {
			String channel = message.getString("channel");
			if ("success".equalsIgnoreCase(message.getString("state")) || BusinessDataServiceHelper.load("msg_channel", "id",
					new QFilter[] { new QFilter("number", "=", channel), new QFilter("enable", "=", Boolean.TRUE) }).length == 0) {
				continue;
			}
			ChannelServer.deliver(channel, fields(message));
			message.set("state", "success");
			SaveServiceHelper.save(new DynamicObject[] { message });
			sentIds.add((Long) message.get("id"));
		}
		return sentIds;
	}
}
