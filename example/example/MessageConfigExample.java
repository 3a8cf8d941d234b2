/*
 * Stands in for the host: it stores three channels and a failed message, then drives the message
 * forms as a user would, printing what each step shows. The channel and type lists are clicked to
 * read whether their delete button is enabled, and a new message type is filled in and saved
 * through its form. A failed message is then resent and opened in its detail form, and the
 * operation log the forms wrote along the way is printed. `save` writes a record from alternating
 * field and value arguments and hands back its id, which later steps use to select rows; `open`
 * opens a form by id.
 */
package example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.message.utils.MessageUtils;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import server.ChannelServer;

/** Does the host's part: stores a few records, opens the message forms and acts on them as a user would. */
public class MessageConfigExample {
	public static void main(String[] args) {
		// The sms channel is stored enabled, so the resend further down has an enabled channel and
		// delivers through it.
		long sms = save("msg_channel", "number", "sms", "name", new OrmLocaleValue("短信"), "enable", true);
		long yunzhijia = save("msg_channel", "number", "yunzhijia", "name", new OrmLocaleValue("云之家"), "enable", true);
		save("msg_channel", "number", "sysnotice", "name", new OrmLocaleValue("系统通知"), "enable", true);
		// The config's msgUrl "/approve" is what the detail form shows as its url, since this
		// record has no runtimeconfig and no msgurl of its own.
		long failed = save("wf_msg_failmessage", "title", "审批提醒", "channel", "sms", "state", "fail", "receiver", "张三",
				"config", "{\"msgUrl\":\"/approve\"}");

		ListView channels = open("msg_channel_list");
		channels.getRows().forEach(row -> System.out.println("channel list: " + row.getNumber()));
		// yunzhijia is a preset channel, so this click disables "baritedelete"; the sms click
		// after it enables it again.
		channels.clickRows(yunzhijia);
		System.out.println("click yunzhijia, delete enabled: " + channels.enabled.get("baritedelete"));
		channels.clickRows(sms);
		System.out.println("click sms, delete enabled: " + channels.enabled.get("baritedelete"));

		// A message type stored with ispreinsdata true counts as preinstalled, and its list keeps
		// delete disabled for it.
		long system = save("msg_type", "number", "system", "name", new OrmLocaleValue("系统消息"), "channels", "", "ispreinsdata", true);
		ListView types = open("msg_type_list");
		types.clickRows(system);
		System.out.println("click preinstalled type, delete enabled: " + types.enabled.get("baritedelete"));

		FormView type = open("msg_type");
		type.setValue("number", "approve_notice");
		type.setValue("name", new OrmLocaleValue("审批通知"));
		// Channels are kept as comma-separated channel ids; setting them fills "channelname" from
		// those channels' names, here "短信,云之家".
		type.setValue("channels", sms + "," + yunzhijia);
		System.out.println("type channel names: " + type.getValue("channelname"));
		type.invokeOperation("save");
		System.out.println("type saved: " + type.getValue("id") + ", tips " + type.tips);

		ListView fails = open("wf_msg_failmessage_list");
		fails.clickRows(failed);
		System.out.println("resend enabled: " + fails.enabled.get("resendbar"));
		// Without this grant the resend is refused with a permission tip; the grant goes to the
		// current request user.
		PermissionServiceHelper.grant(Long.parseLong(RequestContext.get().getUserId()), "18XR3MJ0W0ET", "wf_msg_failmessage", "1RGBK/0GW03Q");
		fails.invokeOperation("resend");
		// `DELIVERED.get(0)` needs at least one delivery, which holds here because the sms channel
		// is enabled and the message's state is "fail".
		System.out.println("resend: " + fails.successes + ", delivered to " + ChannelServer.DELIVERED.get(0).getKey());
		// Clicking the row's link opens the detail form and adds it to `shownForms`, so index 0 is
		// this detail.
		fails.clickLink(failed);
		FormView detail = fails.shownForms.get(0);
		System.out.println("detail: " + detail.getValue("title") + ", state " + detail.getValue("state") + ", url " + detail.getValue("msgurl"));

		// An empty field list and a null filter load every operation-log entry.
		for (DynamicObject log : BusinessDataServiceHelper.load(MessageUtils.OPERATE_LOG, "", null)) {
			System.out.println("log: " + log.get("opname") + " " + log.get("opdescription"));
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends FormView> T open(String formId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		return (T) FormView.open(parameter);
	}

	public static long save(String entity, Object... fieldsAndValues) {
		DynamicObject record = new DynamicObject(entity);
		// Arguments come in field/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last field, and a field that is not a String throws ClassCastException.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			record.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		SaveServiceHelper.save(new DynamicObject[] { record });
		// The id is read back after the save and cast to Long.
		return (Long) record.get("id");
	}
}
