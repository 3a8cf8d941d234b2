/*
 * Fills a form with one failed message's details. It reads failMsgId from the show parameters and
 * loads that message as a field map through FailMessageUtil. The plain fields are copied into the
 * model, and the runtimeconfig and config JSON strings are each parsed into a map. The message URL
 * is chosen from those maps, and then both maps are merged and stored as a single config JSON.
 * Before that, a phone entry is replaced with its encoded form.
 */
package kd.bos.message.config.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.service.utils.FailMessageUtil;
import kd.bos.message.utils.MessageUtils;

public class MessageDetailPlugin extends AbstractFormPlugin {
	private static final String CONTENT = "content";

	@Override
	public void registerListener(EventObject e) {
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The caller must pass failMsgId as a Long, otherwise this cast throws.
		Long failMsgId = (Long) getView().getFormShowParameter().getCustomParam("failMsgId");
		Map<String, Object> failMsgDetail = FailMessageUtil.getFailMessageById(failMsgId);
		IDataModel model = getModel();
		model.setValue("sendername", failMsgDetail.get("sendername"));
		model.setValue("receiver", failMsgDetail.get("receiver"));
		model.setValue("entityname", failMsgDetail.get("entityname"));
		model.setValue("type", failMsgDetail.get("type"));
		model.setValue("channel", failMsgDetail.get("channel"));
		model.setValue("tplscene", failMsgDetail.get("tplscene"));
		model.setValue("tag", failMsgDetail.get("tag"));
		model.setValue("createdate", failMsgDetail.get("createdate"));
		model.setValue("title", failMsgDetail.get("title"));
		// A blank or missing content becomes an empty string, so the field is never set to null
		// here.
		String content = StringUtils.isNotBlank(failMsgDetail.get(CONTENT))
				? (String) failMsgDetail.get(CONTENT) : "";
		model.setValue(CONTENT, content);
		model.setValue("failreason", failMsgDetail.get("failreason"));
		Object runtimeConfig = failMsgDetail.get("runtimeconfig");
		Map<String, Object> runtimeParams;
		// A missing or empty runtimeconfig gives an empty map, so the containsKey and putAll calls
		// below still work.
		if (runtimeConfig != null && MessageUtils.isNotEmpty((String) runtimeConfig)) {
			runtimeParams = SerializationUtils.fromJsonString((String) runtimeConfig, Map.class);
		} else {
			runtimeParams = new HashMap<>();
		}
		Object config = failMsgDetail.get("config");
		Map<String, Object> params;
		if (config != null && MessageUtils.isNotEmpty((String) config)) {
			params = SerializationUtils.fromJsonString((String) config, Map.class);
		} else {
			params = new HashMap<>();
		}
		// 手机号码加密后存放
		if (params.containsKey("bizDescprtion") && params.containsKey("phone")) {
			// The phone is serialized to JSON before encoding, so a string value such as 123 is
			// encoded as the quoted JSON text.
			String phone = Encrypters.encode(SerializationUtils.toJsonString(params.get("phone")));
			params.put("phone", phone);
		}

		String msgUrl = null;
		if (runtimeParams.containsKey("msgUrl")) {
			msgUrl = (String) runtimeParams.get("msgUrl");
		}
		// Order of precedence: a non-empty runtime msgUrl, then the config msgUrl, and, when that
		// is null, the record's own msgurl column.
		if (MessageUtils.isEmpty(msgUrl)) {
			msgUrl = (String) params.get("msgUrl");
		}
		model.setValue("msgurl", msgUrl == null ? failMsgDetail.get("msgurl") : msgUrl);
		// Runtime entries overwrite config entries with the same key; if both hold msgUrl, the
		// runtime value is kept.
		params.putAll(runtimeParams);
		// When both maps are empty, the config field is left unset.
		if (!params.isEmpty()) {
			model.setValue("config", SerializationUtils.toJsonString(params));
		}
		model.setValue("tpl", failMsgDetail.get("tpl"));
		model.setValue("state", failMsgDetail.get("state"));
		model.setValue("toall", failMsgDetail.get("toall"));
	}
}
