/*
 * Tests of the message-type list and edit form. On the list they cover delete and logging; on the
 * form, the channel and category choices it offers, the fields it locks for preinstalled types and
 * how it names channels per language. They also check save's refusals, what is stored, cached and
 * logged after a save, and the page cache cleared on close.
 */
package kd.bos.message.config.formplugin;

import static example.MessageConfigExample.open;
import static example.MessageConfigExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class MessageTypeTest extends FormTest {
	private static OrmLocaleValue name(String zh, String en) {
		// The name has Chinese text for the default language plus an en_US item, so per-language
		// results can be checked.
		OrmLocaleValue name = new OrmLocaleValue(zh);
		name.setItem("en_US", en);
		return name;
	}

	private static long type(String number, boolean preinstalled) {
		return save("msg_type", "number", number, "name", new OrmLocaleValue(number), "channels", "", "ispreinsdata", preinstalled);
	}

	private static List<String> options(FormView view, String key) {
		// The values of the combo's items, which for "channels" are channel ids as text.
		return view.<ComboEdit>getControl(key).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
	}

	@Test
	void rowClickDisablesDeleteOfPreinstalledType() {
		long preinstalled = type("system", true);
		long own = type("own", false);
		ListView list = open("msg_type_list");
		list.clickRows(preinstalled);
		assertEquals(false, list.enabled.get("baritedelete"));
		list.clickRows(own);
		assertEquals(true, list.enabled.get("baritedelete"));
	}

	@Test
	void deleteLogsTheFirstDeletedNumber() {
		long own = type("own", false);
		ListView list = open("msg_type_list");
		list.clickRows(own);
		list.invokeOperation("delete");
		assertNull(stored("msg_type", own));
		assertEquals(List.of("删除消息类型:own删除成功"), logs());
	}

	@Test
	void openOffersEnabledChannelsButSysnoticeAndLocksAPreinstalledType() {
		save("msg_channel", "number", "sysnotice", "enable", true);
		long sms = save("msg_channel", "number", "sms", "name", name("短信", "SMS"), "enable", true);
		save("msg_channel", "number", "off", "enable", false);
		FormView addNew = open("msg_type");
		// Only enabled channels other than sysnotice are offered, here just sms, and its id is
		// also kept as "defChannel" in the page cache.
		assertEquals(List.of(String.valueOf(sms)), options(addNew, "channels"));
		assertEquals(String.valueOf(sms), addNew.getPageCache().get("defChannel"));
		assertEquals(List.of("notice", "message"), options(addNew, "category"));
		assertEquals(true, addNew.enabled.get("number"));

		FormView preinstalled = edit("msg_type", type("system", true));
		// A preinstalled type gets no category options and has category, desc and number locked,
		// while a new type keeps number editable.
		assertEquals(List.of(), options(preinstalled, "category"));
		assertEquals(false, preinstalled.enabled.get("category"));
		assertEquals(false, preinstalled.enabled.get("desc"));
		assertEquals(false, preinstalled.enabled.get("number"));
	}

	@Test
	void chosenChannelsNameTheTypePerLanguage() {
		long sms = save("msg_channel", "number", "sms", "name", name("短信", "SMS"), "enable", true);
		long mail = save("msg_channel", "number", "mail", "name", name("邮件", "Mail"), "enable", true);
		FormView view = open("msg_type");
		// Empty parts from the leading and trailing commas are ignored; the names of the two
		// channels are joined with "," in each language.
		view.setValue("channels", "," + sms + "," + mail + ",");
		ILocaleString channelName = (ILocaleString) view.getValue("channelname");
		assertEquals("短信,邮件", channelName.getItem("zh_CN"));
		assertEquals("SMS,Mail", channelName.getItem("en_US"));
	}

	@Test
	void saveRefusesABlankNameOtherCharactersAndTakenNumberOrName() {
		type("taken", false);
		// Each row holds number, name and the one tip expected. They cover a blank name, a number
		// with "-", a name with a space, a taken number and a taken name, and the trailing space
		// in two tips is part of the text.
		String[][] refused = { { "fine", "", "请录入系统当前语种的名称。" }, { "a-b", "名称", "消息类型\"编码\"请使用字母、数字、下划线的组合方式。 " },
				{ "fine", "名 称", "消息类型\"名称\"请使用字母、中文、数字、下划线、括号或横线的组合方式。 " },
				{ "taken", "名称", "该\"编码\"已存在。" }, { "fine", "taken", "该\"名称\"已存在。" } };
		for (String[] numberNameTip : refused) {
			FormView view = open("msg_type");
			view.setValue("number", numberNameTip[0]);
			view.setValue("name", new OrmLocaleValue(numberNameTip[1]));
			assertNull(view.invokeOperation("save"), numberNameTip[2]);
			assertEquals(List.of(numberNameTip[2]), view.tips);
		}
	}

	@Test
	void changedNumberOrNameOfAnExistingTypeIsCheckedAgain() {
		type("taken", false);
		long own = type("own", false);
		FormView view = edit("msg_type", own);
		// On an existing type a number changed to one in use is refused, and so is a name changed
		// to one in use; an unused name saves.
		view.setValue("number", "taken");
		assertNull(view.invokeOperation("save"));
		view.setValue("number", "own");
		view.setValue("name", new OrmLocaleValue("taken"));
		assertNull(view.invokeOperation("save"));
		view.setValue("name", new OrmLocaleValue("新名称"));
		assertNotNull(view.invokeOperation("save"));
		assertEquals("新名称", stored("msg_type", own).getString("name"));
	}

	@Test
	void afterSaveChannelsAreTidiedCachedAndLogged() {
		long sms = save("msg_channel", "number", "sms", "name", new OrmLocaleValue("短信"), "enable", true);
		FormView view = open("msg_type");
		view.setValue("number", "approve");
		view.setValue("name", new OrmLocaleValue("审批"));
		// The stored channels lose the surrounding commas and become just the id, and the type's
		// channels are cached under its id.
		view.setValue("channels", "," + sms + ",");
		Object id = view.invokeOperation("save").getSuccessPkIds().get(0);
		assertEquals(String.valueOf(sms), stored("msg_type", id).getString("channels"));
		assertTrue(MsgServiceCache.getChannelsOfType(id).contains(String.valueOf(sms)));
		// On a first save createdate and modifydate are the same.
		assertEquals(stored("msg_type", id).getDate("createdate"), stored("msg_type", id).getDate("modifydate"));

		FormView again = edit("msg_type", id);
		again.setValue("name", new OrmLocaleValue("审批二"));
		again.invokeOperation("save");
		// The first save logs as a new save and the second as a modify, both under the type's
		// number.
		assertEquals(List.of("新增保存:approve保存成功", "修改保存:approve修改成功"), logs());
	}

	@Test
	void closeDropsTheCachedNumberAndName() {
		FormView view = edit("msg_type", type("own", false));
		// An edited type's number sits in the page cache while the form is open; close clears
		// number and name.
		assertEquals("own", view.getPageCache().get("number"));
		view.close();
		assertNull(view.getPageCache().get("number"));
		assertNull(view.getPageCache().get("name"));
	}
}
