/*
 * Tests of the failed-message list and its detail form. They cover the search window limit and the
 * messageIds parameter. They also cover when resend is enabled and what it needs to run, how the
 * detail merges configs, and the order in which delete removes attachments and records.
 */
package kd.bos.message.config.formplugin;

import static example.MessageConfigExample.open;
import static example.MessageConfigExample.save;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import server.AttachmentFileService;
import server.ChannelServer;

class MessageFailTest extends FormTest {
	private static long failed(String channel) {
		// A minimal failed message: state "fail" on the given channel, so it is not skipped as
		// already sent.
		return save("wf_msg_failmessage", "title", "提醒", "channel", channel, "state", "fail");
	}

	private static QFilter range(String property, String start, String end) {
		// A closed window on one property: ">=" start and "<=" end, joined with `and`.
		return new QFilter(property, ">=", Timestamp.valueOf(start)).and(new QFilter(property, "<=", Timestamp.valueOf(end)));
	}

	private static void grantResend() {
		// Grants the current test user the permission the resend operation checks; each test's
		// user starts without it.
		PermissionServiceHelper.grant(Long.parseLong(RequestContext.get().getUserId()), "18XR3MJ0W0ET", "wf_msg_failmessage", "1RGBK/0GW03Q");
	}

	private static List<Object> shown(ListView list) {
		return list.getRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
	}

	@Test
	void searchRangeOfMoreThanThreeMonthsIsRefused() {
		long inRange = save("wf_msg_failmessage", "createdate", Timestamp.valueOf("2026-02-01 00:00:00"));
		ListView list = open("wf_msg_failmessage_list");
		assertEquals(List.of(inRange), shown(list));
		// A window of just over three months is accepted; moving its start one second earlier gets
		// a KDBizException.
		list.search(range("createdate", "2026-01-01 00:00:00", "2026-04-04 00:00:00"));
		assertEquals(List.of(inRange), shown(list));
		assertThrows(KDBizException.class, () -> list.search(range("createdate", "2025-12-31 23:59:59", "2026-04-04 00:00:00")));
		// The limit holds for modifydate as well, here with a window of more than a year.
		assertThrows(KDBizException.class, () -> list.search(range("modifydate", "2025-01-01 00:00:00", "2026-04-04 00:00:00")));
	}

	@Test
	void openedWithMessageIdsListsOnlyThoseMessages() {
		long first = save("wf_msg_failmessage", "messageid", 11L);
		save("wf_msg_failmessage", "messageid", 12L);
		long third = save("wf_msg_failmessage", "messageid", 13L);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_msg_failmessage_list");
		// The ids are matched against each record's messageid, not its primary key, so 11 and 13
		// list the first and third records.
		parameter.setCustomParam("messageIds", "11,13");
		assertEquals(List.of(first, third), shown((ListView) FormView.open(parameter)));
	}

	@Test
	void rowClickDisablesResendOnceASelectedMessageWasSent() {
		long failed = failed("sms");
		long sent = save("wf_msg_failmessage", "state", "success");
		ListView list = open("wf_msg_failmessage_list");
		// One already-sent message among the selected rows is enough to disable "resendbar".
		list.clickRows(failed, sent);
		assertEquals(false, list.enabled.get("resendbar"));
		list.clickRows(failed);
		assertEquals(true, list.enabled.get("resendbar"));
	}

	@Test
	void detailOpensForExactlyOneRow() {
		long first = failed("sms");
		long second = failed("sms");
		ListView list = open("wf_msg_failmessage_list");
		list.clickRows(first, second);
		// With two rows selected the detail button only tips the count (2); it opens nothing.
		list.clickItem("detailbar");
		assertEquals(List.of("请选择一行数据，当前已选择2行。"), list.tips);
		list.clickRows(second);
		list.clickItem("detailbar");
		// The row link opens a detail without regard to the selection, so `shownForms` ends up
		// with second, then first, each carrying its id as "failMsgId".
		list.clickLink(first);
		assertEquals(List.of(second, first),
				list.shownForms.stream().map(form -> form.getFormShowParameter().getCustomParam("failMsgId")).collect(Collectors.toList()));
		assertEquals("msg_detail", list.shownForms.get(0).getFormShowParameter().getFormId());
	}

	@Test
	void detailMergesConfigsEncryptsPhonesAndPrefersTheRuntimeUrl() {
		// runtimeconfig and config share "msgUrl" and "a"; the runtime values win. "phone" exists
		// only in config, and the detail shows it as the encoded JSON text of its array.
		long full = save("wf_msg_failmessage", "title", "提醒", "msgurl", "/record",
				"config", "{\"msgUrl\":\"/config\",\"a\":0,\"bizDescprtion\":\"d\",\"phone\":[\"13800000000\"]}",
				"runtimeconfig", "{\"msgUrl\":\"/runtime\",\"a\":1}");
		long configOnly = save("wf_msg_failmessage", "msgurl", "/record", "config", "{\"msgUrl\":\"/config\"}");
		long recordOnly = save("wf_msg_failmessage", "msgurl", "/record");
		ListView list = open("wf_msg_failmessage_list");
		for (long id : new long[] { full, configOnly, recordOnly }) {
			list.clickLink(id);
		}
		FormView detail = list.shownForms.get(0);
		assertEquals("提醒", detail.getValue("title"));
		// The url's sources rank runtimeconfig, then config, then the record's msgurl, as the
		// three records show: "/runtime", "/config", "/record".
		assertEquals("/runtime", detail.getValue("msgurl"));
		Map<?, ?> config = SerializationUtils.fromJsonString((String) detail.getValue("config"), Map.class);
		assertEquals(1, config.get("a"));
		assertEquals(Encrypters.encode("[\"13800000000\"]"), config.get("phone"));
		assertEquals("/config", list.shownForms.get(1).getValue("msgurl"));
		assertEquals("/record", list.shownForms.get(2).getValue("msgurl"));
		// A record with neither config leaves the detail's config null.
		assertNull(list.shownForms.get(2).getValue("config"));
	}

	@Test
	void resendNeedsThePermissionAndAtMostTwentyRows() {
		// 21 rows: the first try is refused for lacking permission; after the grant, the second is
		// refused for too many rows. Each refusal adds one tip in that order, and nothing is
		// delivered.
		Object[] many = LongStream.range(0, 21).mapToObj(i -> failed("sms")).toArray();
		ListView list = open("wf_msg_failmessage_list");
		list.clickRows(many);
		assertNull(list.invokeOperation("resend"));
		grantResend();
		assertNull(list.invokeOperation("resend"));
		assertEquals(List.of("您没有“消息日志”的“重发”操作的功能权限。", "为保证重发消息质量，请选择少于20条数据。"), list.tips);
		assertEquals(List.of(), ChannelServer.DELIVERED);
	}

	@Test
	void resendDeliversThroughEnabledChannels() {
		save("msg_channel", "number", "sms", "enable", true);
		// mail is stored but disabled, so its message is skipped and keeps its state.
		save("msg_channel", "number", "mail", "enable", false);
		long bySms = failed("sms");
		long byMail = failed("mail");
		grantResend();
		ListView list = open("wf_msg_failmessage_list");
		list.clickRows(bySms, byMail);
		assertNotNull(list.invokeOperation("resend"));
		// Only the sms message counts, giving "[1]" in the success text.
		assertEquals(List.of("已经重发[1]条失败消息，操作完成，请注意消息发送是否成功。"), list.successes);
		assertEquals("success", stored("wf_msg_failmessage", bySms).getString("state"));
		assertEquals("sms", ChannelServer.DELIVERED.get(0).getKey());
		list.clickRows(byMail);
		list.invokeOperation("resend");
		// When nothing selected can be resent, the operation ends with a failure tip instead of a
		// success.
		assertEquals(List.of("手动重发操作失败，请检查。"), list.tips);
	}

	@Test
	void deleteRemovesTheAttachmentsFirstAndStopsWhenOneFails(@TempDir Path folder) throws Exception {
		// Attachment urls resolve inside this folder, so "/a.txt" is the file written on the next
		// line.
		AttachmentFileService.setFolder(folder);
		Files.writeString(folder.resolve("a.txt"), "a");
		long withFile = save("wf_msg_failmessage", "state", "fail", "config", "{\"attachmentUrls\":[\"/a.txt\"]}");
		long missingFile = save("wf_msg_failmessage", "state", "fail", "config", "{\"attachmentUrls\":[\"/gone.txt\"]}");
		ListView list = open("wf_msg_failmessage_list");
		list.clickRows(withFile);
		assertDoesNotThrow(() -> list.invokeOperation("delete"));
		assertEquals(false, Files.exists(folder.resolve("a.txt")));
		assertNull(stored("wf_msg_failmessage", withFile));
		list.clickRows(missingFile);
		// "/gone.txt" does not exist, so deleting its attachment fails, the operation returns
		// null, and the record stays stored.
		assertNull(list.invokeOperation("delete"));
		assertNotNull(stored("wf_msg_failmessage", missingFile));
	}
}
