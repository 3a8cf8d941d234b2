/*
 * Base of the form tests, so each test begins from an empty store with no deliveries. It offers
 * helpers to open a form in edit mode on a stored record, reload a record, and read the operation
 * log as text.
 */
package kd.bos.message.config.formplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.message.utils.MessageUtils;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import server.ChannelServer;

/** Each test starts with an empty store, nothing delivered, and a new user with no permission. */
abstract class FormTest {
	private static long user;

	@BeforeEach
	void reset() {
		BusinessDataServiceHelper.STORE.clear();
		ChannelServer.DELIVERED.clear();
		// The static counter gives each test a new numeric user id (1, 2, …), so permissions
		// granted in one test do not carry into the next. `Long.parseLong` in the resend grant
		// relies on this id being a number.
		RequestContext.get().setUserId(String.valueOf(++user));
	}

	static FormView edit(String formId, Object pk) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		// Edit status with a pk opens the form on the stored record instead of a new one.
		parameter.setStatus(OperationStatus.EDIT);
		parameter.setPkId(pk);
		return FormView.open(parameter);
	}

	static DynamicObject stored(String entity, Object pk) {
		return BusinessDataServiceHelper.loadSingle(pk, entity);
	}

	/** The operation log: operation and description of each entry. */
	static List<String> logs() {
		// Each entry becomes "opname:opdescription", for example "删除消息类型:own删除成功".
		return Arrays.stream(BusinessDataServiceHelper.load(MessageUtils.OPERATE_LOG, "", null))
				.map(log -> log.get("opname") + ":" + log.get("opdescription")).collect(Collectors.toList());
	}
}
