/*
 * Drives the message scene and parameter forms as a user would and checks the tips shown, the
 * stored records and the log entries; records seeded with save are reopened by the id it returns.
 */
package kd.bos.message.config.formplugin;

import static example.MessageConfigExample.open;
import static example.MessageConfigExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.mvc.form.FormView;

class SceneAndParameterTest extends FormTest {
	@Test
	void sceneSaveRefusesOtherCharacters() {
		FormView scene = open("msg_tplscene");
		scene.setValue("number", "a b");
		scene.setValue("name", new OrmLocaleValue("名称!"));
		// Null means the plugin cancelled in beforeDoOperation, before anything is stored.
		assertNull(scene.invokeOperation("save"));
		// Both complaints come as one tip, each sentence ending in a space.
		assertEquals(List.of("消息场景\"编码\"请使用字母、数字、下划线的组合方式。 消息场景\"名称\"请使用字母、中文、数字、下划线、括号或横线的组合方式。 "),
				scene.tips);
	}

	@Test
	void sceneSaveIsLoggedAndAnEditKeepsTheCreateDate() {
		FormView scene = open("msg_tplscene");
		scene.setValue("number", "audit");
		scene.setValue("name", new OrmLocaleValue("审核"));
		scene.invokeOperation("save");

		Date created = new Date(0);
		long old = save("msg_tplscene", "number", "old", "name", new OrmLocaleValue("旧"), "createdate", created, "modifydate", created);
		FormView edit = edit("msg_tplscene", old);
		edit.setValue("name", new OrmLocaleValue("新"));
		edit.invokeOperation("save");
		assertEquals(created, stored("msg_tplscene", old).getDate("modifydate"));
		// Logs follow operation order: the new record's create, then the edit.
		assertEquals(List.of("新增保存:audit保存成功", "修改保存:old修改成功"), logs());
	}

	@Test
	void otherSceneOperationsRunAndAFailedEditIsLogged() {
		long old = save("msg_tplscene", "number", "old", "name", new OrmLocaleValue("旧"));
		FormView edit = edit("msg_tplscene", old);
		// refresh is neither save nor delete, so it runs as a no-op and still gets a result.
		assertNotNull(edit.invokeOperation("refresh"));
		edit.setValue("number", "");
		// A blank number fails the save without storing, so the record keeps old.
		assertEquals(false, edit.invokeOperation("save").isSuccess());
		assertEquals("old", stored("msg_tplscene", old).getString("number"));
		assertEquals(List.of("修改保存:修改失败"), logs());
	}

	@Test
	void resendRangeMayNotBeClearedOrZero() {
		FormView parameters = open("msg_paramconfig");
		parameters.setValue("resendrange", 5);
		parameters.setValue("resendrange", null);
		assertEquals(5, parameters.getValue("resendrange"));
		parameters.setValue("resendrange", 0);
		assertEquals(5, parameters.getValue("resendrange"));
	}

	@Test
	void changedMessageSaveDateIsLogged() {
		FormView parameters = open("msg_paramconfig");
		parameters.setValue("msgsavedate", "3");
		parameters.setValue("msgsavedate", "6");
		// Each change logs its old and new value; the first old value is empty.
		assertEquals(List.of("修改系统参数-消息保留时间:消息保留时间由【】改为【3】", "修改系统参数-消息保留时间:消息保留时间由【3】改为【6】"), logs());
	}
}
