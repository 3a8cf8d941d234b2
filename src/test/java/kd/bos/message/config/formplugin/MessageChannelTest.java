/*
 * Tests of the message-channel list. It leaves sysnotice out, and it disables delete for preset
 * channels. A delete that includes a preset channel is refused; any other delete also clears the
 * channel from the caches, the tag-key map and each type's channel list. Enable and disable apply
 * to every selected row, and a selection that includes kingdee_sky is not enabled at all.
 */
package kd.bos.message.config.formplugin;

import static example.MessageConfigExample.open;
import static example.MessageConfigExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.mvc.list.ListView;

class MessageChannelTest extends FormTest {
	private static long channel(String number, boolean enable) {
		// The number drives the name and tag key; "sms" gets the name "sms渠道" and tagkey
		// "sms_key", which the delete test later looks up.
		return save("msg_channel", "number", number, "name", new OrmLocaleValue(number + "渠道"), "enable", enable, "tagkey", number + "_key");
	}

	@Test
	void listLeavesOutSysnotice() {
		channel("sysnotice", true);
		channel("sms", true);
		ListView list = open("msg_channel_list");
		assertEquals(List.of("sms"), list.getRows().stream().map(ListSelectedRow::getNumber).collect(Collectors.toList()));
	}

	@Test
	void rowClickDisablesDeleteOfPresetChannel() {
		long yunzhijia = channel("yunzhijia", true);
		long sms = channel("sms", true);
		ListView list = open("msg_channel_list");
		list.clickRows(yunzhijia);
		assertEquals(false, list.enabled.get("baritedelete"));
		list.clickRows(sms);
		assertEquals(true, list.enabled.get("baritedelete"));
	}

	@Test
	void deleteRefusesPresetChannelsAndRemovesOthersEverywhere() {
		long yunzhijia = channel("yunzhijia", true);
		long sms = channel("sms", true);
		long mail = channel("mail", true);
		long type = save("msg_type", "number", "approve", "channels", yunzhijia + "," + sms + "," + mail);
		ListView list = open("msg_channel_list");
		// A single preset channel in the selection refuses the whole delete: the operation returns
		// null and sms stays stored.
		list.clickRows(sms, yunzhijia);
		assertNull(list.invokeOperation("delete"));
		assertEquals(List.of("预置渠道不允许删除。"), list.tips);
		assertNotNull(stored("msg_channel", sms));

		// Both caches are filled first so the test can see the delete clear them.
		MsgServiceCache.refreshMsgChannelCacheInfo("sms", false);
		MessageChannelUtils.updateMsgChannelTagKeyInCache();
		list.clickRows(sms);
		list.invokeOperation("delete");
		assertNull(stored("msg_channel", sms));
		assertNull(MsgServiceCache.getMsgChannelCacheInfo("sms"));
		assertNull(MessageChannelUtils.getChannelOfTagKey("sms_key"));
		assertEquals("mail", MessageChannelUtils.getChannelOfTagKey("mail_key"));
		// From "yunzhijia,sms,mail" ids only sms's id is removed and the order of the rest is
		// kept; the cache gets the same value.
		assertEquals(yunzhijia + "," + mail, stored("msg_type", type).getString("channels"));
		assertEquals(yunzhijia + "," + mail, MsgServiceCache.getChannelsOfType(type));
		// The log description uses the channel's name, "sms渠道", not its number.
		assertEquals(List.of("删除消息渠道:sms渠道删除成功"), logs());
	}

	@Test
	void enableAndDisableChangeEverySelectedChannel() {
		long sms = channel("sms", false);
		long mail = channel("mail", false);
		ListView list = open("msg_channel_list");
		list.clickRows(sms, mail);
		list.invokeOperation("enable");
		assertEquals(true, stored("msg_channel", sms).getBoolean("enable"));
		assertEquals(true, stored("msg_channel", mail).getBoolean("enable"));
		// Enabling an already-enabled channel gives a tip instead of a success, so `successes`
		// holds just the first enable and the disable.
		list.clickRows(sms);
		list.invokeOperation("enable");
		list.clickRows(sms, mail);
		list.invokeOperation("disable");
		assertEquals(false, stored("msg_channel", sms).getBoolean("enable"));
		assertEquals(false, stored("msg_channel", mail).getBoolean("enable"));
		assertEquals(List.of("启用成功。", "禁用成功。"), list.successes);
		assertEquals(List.of("所选渠道已为启用状态。"), list.tips);
	}

	@Test
	void enablingYunzhijiaLoadsItsCachedInfo() {
		long yunzhijia = channel("yunzhijia", false);
		ListView list = open("msg_channel_list");
		list.clickRows(yunzhijia);
		list.invokeOperation("enable");
		assertEquals(true, MsgServiceCache.getMsgChannelCacheInfo("yunzhijia").getBoolean("enable"));
	}

	@Test
	void kingdeeSkyIsNotEnabledWithoutMobileAppConfig() {
		long sky = channel("kingdee_sky", false);
		long sms = channel("sms", false);
		ListView list = open("msg_channel_list");
		// With kingdee_sky selected the enable is refused for every row, sms included, and gives
		// exactly one tip.
		list.clickRows(sms, sky);
		assertNull(list.invokeOperation("enable"));
		assertEquals(false, stored("msg_channel", sky).getBoolean("enable"));
		assertEquals(false, stored("msg_channel", sms).getBoolean("enable"));
		assertEquals(1, list.tips.size());
	}
}
