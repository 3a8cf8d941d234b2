/*
 * Drives the failed-message log list. It limits date queries to about a three-month window, can
 * narrow rows to message ids passed in by the opener, and opens a modal detail form for a single
 * record. Row clicks load each selected record's state to enable or disable the resend button. Any
 * Donothing operation is handled as a resend: beforeDoOperation checks the permission and a 20-row
 * cap, and afterDoOperation resends the view's selected rows. A delete first reads each record's
 * config JSON and removes its listed attachments, and cancels itself if that step throws.
 */
package kd.bos.message.config.formplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.service.utils.FailMessageUtil;
import kd.bos.message.utils.MessageAttachmentUtils;
import kd.bos.message.utils.StandardTipsMsg;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <p>
 * 描述说明: 消息日志列表
 * </p>
 */
public class MessageFailListPlugin extends AbstractListPlugin {

	/**
	 * Toolbar item whose enabled state resendButtonEnable sets from the states of the selected
	 * records.
	 */
	private static final String BTNRESEND = "resendbar";
	private static final String BTNDETAIL = "detailbar";

	private static final String FAILMESSAGE = "wf_msg_failmessage";

	@Override
	public void setFilter(SetFilterEvent e) {
		// 查询条件的时间范围最多3个月
		List<QFilter> qfilters = e.getQFilters();
		// check returns false only when a createdate or modifydate range is longer than three
		// months plus three days; throwing here stops the query and shows the message.
		if (!check(qfilters, "createdate", "modifydate")) {
			throw new KDBizException(
					ResManager.loadKDString("查询时间范围不能超过三个月。", "MessageFailListPlugin_8", "bos-message-formplugin"));
		}

		this.setMessageIdFilter(e);
		super.setFilter(e);
	}

	/**
	 * 根据消息id过滤，无消息id的筛选条件则显示空列表
	 * @param e
	 */
	private void setMessageIdFilter(SetFilterEvent e) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// When the opener passed a messageIds parameter, an in-filter is always added, even with
		// no ids, so a blank value gives an empty list; without the key there is no message
		// filter.
		if (customParams != null && !customParams.isEmpty() && customParams.containsKey("messageIds")) {
			List<Long> ids = new ArrayList<>();
			Object messageIds = customParams.get("messageIds");
			if (StringUtils.isNotBlank(messageIds)) {
				// The value must be a comma-separated String of numbers: "12,34" becomes [12, 34],
				// and a non-numeric piece makes Long.valueOf throw NumberFormatException.
				String[] msgIdArr = ((String) messageIds).split(",");
				if (msgIdArr.length > 0) {
					for (int i = 0; i < msgIdArr.length; i++) {
						Optional.ofNullable(msgIdArr[i]).ifPresent(id -> {
							ids.add(Long.valueOf(id));
						});
					}
				}
			}
			e.getCustomQFilters().add(new QFilter("messageid", "in", ids));
		}
	}

	public void itemClick(ItemClickEvent evt) {
		ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
		// Only the detail button is handled here; other item keys are ignored by this method.
		switch (evt.getItemKey()) {
		case BTNDETAIL:
			checkFailMessageDetail(rows);
			break;
		default:
			break;
		}
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		List<Long> msgIds = new ArrayList<>();
		// With nothing selected the resend button keeps whatever state it had.
		if (rows == null || rows.isEmpty())
			return;
		rows.forEach(row -> msgIds.add((Long) row.getPrimaryKeyValue()));
		resendButtonEnable(msgIds);
	}

	/**
	 * 判断重发按钮是否可编辑 未发送、发送失败 --> 可编辑 已发送 --> 不可编辑
	 * 
	 * @param msgIds
	 */
	private void resendButtonEnable(List<Long> msgIds) {
		// Resend stays enabled unless some selected record's state equals success, ignoring case;
		// ids that load no record have no effect.
		boolean resendEnable = Boolean.TRUE;
		DynamicObject[] msgObjList = BusinessDataServiceHelper.load(FAILMESSAGE, "state",
				new QFilter[] { new QFilter("id", "in", msgIds) });
		if (msgObjList != null && msgObjList.length != 0) {
			for (DynamicObject msgObj : msgObjList) {
				if (msgObj.getString("state").equalsIgnoreCase("success")) {
					resendEnable = Boolean.FALSE;
					break;
				}
			}
		}
		this.getView().setEnable(resendEnable, new String[] { BTNRESEND });
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Delete and Donothing are told apart by the operation's class, and every Donothing
		// operation on this list goes through the resend checks.
		if (Delete.class.isInstance(args.getSource()))
			beforeDeleteOperation(args);
		else if (Donothing.class.isInstance(args.getSource()))
			beforeResendOperation(args);
	}

	/**
	 * 重发校验权限、重发条数
	 * @param args
	 */
	private void beforeResendOperation(BeforeDoOperationEventArgs args) {
		// The current user must hold this specific permission on the failed-message entity;
		// without it the operation is cancelled before the row count is checked.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "18XR3MJ0W0ET",
				FAILMESSAGE, "1RGBK/0GW03Q")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有“消息日志”的“重发”操作的功能权限。",
					"MessageFailListPlugin_9", "bos-message-formplugin"));
			args.setCancel(true);
			return;
		}
		ListSelectedRowCollection selectedRowCollection = args.getListSelectedData();
		// Up to 20 rows pass; 21 or more cancel the operation with a three-second tip.
		if (selectedRowCollection.size() > 20) {
			this.getView().showTipNotification(
					ResManager.loadKDString("为保证重发消息质量，请选择少于20条数据。", "MessageFailListPlugin_0", "bos-message-formplugin"),
					3000);
			args.setCancel(true);
		}
	}
	
	private void beforeDeleteOperation(BeforeDoOperationEventArgs args) {
		ListSelectedRowCollection collection = args.getListSelectedData();
		List<Long> failMsgIds = new ArrayList<>();
		for (ListSelectedRow listSelectedRow : collection) {
			Long failMsgId = (Long) listSelectedRow.getPrimaryKeyValue();
			failMsgIds.add(failMsgId);
		}
		
		try {
			
			QFilter[] filters = new QFilter[] {new QFilter("id", "in", failMsgIds)};
			// Only id and config are loaded; config is a JSON object whose attachmentUrls entry,
			// when present, lists the attachment addresses to remove.
			DynamicObject[] msgFails = BusinessDataServiceHelper.load(FAILMESSAGE, "id, config", filters);
			List<String> attachmentUrls = new ArrayList<>();
			for (DynamicObject msg : msgFails) {
				String config = msg.getString("config");
				// Blank configs and the empty object are skipped without parsing.
				if (StringUtils.isNotBlank(config) && !"{}".equals(config)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> param = SerializationUtils.fromJsonString(config, Map.class);
					if (param.containsKey("attachmentUrls")) {
						@SuppressWarnings("unchecked")
						List<String> urls = (List<String>) param.get("attachmentUrls");
						attachmentUrls.addAll(urls);
					}
				}
			}
			
			// Attachments are removed in this before-step, ahead of the record delete itself.
			if (!attachmentUrls.isEmpty()) {
				MessageAttachmentUtils.deleteAttachmentData(attachmentUrls);
			}
			
		} catch (Exception e) {
			// Any exception while reading configs or deleting attachments cancels the record
			// delete, and the user is told why.
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("删除失败：%s", "MessageFailListPlugin_10", "bos-message-formplugin"), e.getMessage()));
			args.setCancel(Boolean.TRUE);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if (Donothing.class.isInstance(args.getSource()))
			afterResendOperation(args);
	}

	@SuppressWarnings("unchecked")
	private void afterResendOperation(AfterDoOperationEventArgs args) {
		// The resend runs here, after the Donothing operation, and takes its ids from the view's
		// current selection rather than from args.
		ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
		List<Long> failMsgIds = new ArrayList<>(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			failMsgIds.add((Long) rows.get(i).getPrimaryKeyValue());
		}
		List<Long> successIds = FailMessageUtil.batchResendFailMessage(failMsgIds, null);
		// The list is refreshed only when at least one message was resent, and the tip reports
		// successIds.size() as the count.
		if (!successIds.isEmpty()) {
			((ListView) this.getView()).refresh();
			this.getView().showSuccessNotification(
					String.format(ResManager.loadKDString("已经重发[%s]条失败消息，操作完成，请注意消息发送是否成功。",
							"MessageFailListPlugin_1", "bos-message-formplugin"), successIds.size()), 3000);
		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("手动重发操作失败，请检查。", "MessageFailListPlugin_3", "bos-message-formplugin"),
					3000);
		}
	}

	/**
	 * 校验、查看消息日志详情
	 * 
	 * @param rows
	 */
	private void checkFailMessageDetail(ListSelectedRowCollection rows) {
		// Exactly one bill row must be selected; zero or several show the standard tip with the
		// actual count.
		if (rows.getBillListSelectedRowCollection().size() != 1) {
			StandardTipsMsg.view(this.getView()).selectMultiRow(rows.getBillListSelectedRowCollection().size());
			return;
		}
		long failMsgId = (Long) rows.getBillListSelectedRowCollection().get(0).getPrimaryKeyValue();
		showMessageLogDetail(failMsgId);
	}

	private void showMessageLogDetail(Long msgLogId) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("msg_detail");
		fsp.setCaption(ResManager.loadKDString("消息详情", "MessageFailListPlugin_5", "bos-message-formplugin"));
		// The detail form opens modally and finds the record through the failMsgId custom
		// parameter.
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		fsp.setCustomParam("failMsgId", msgLogId);
		this.getView().showForm(fsp);
	}

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// 阻止列表原有的行超链接事件
		args.setCancel(true);
		// The id comes from the focused row, not the selection, so the detail form shows the row
		// whose link was clicked.
		Long failMsgId = (Long) ((ListView) this.getView()).getFocusRowPkId();
		showMessageLogDetail(failMsgId);
	}
	
	private boolean check(List<QFilter> qfilters, String... property) {
		boolean checkResult = true;
        String filter = null;
        if (qfilters == null || qfilters.isEmpty()) {
            // 未设置过滤条件时不做校验
            return true;
        }
		if (StringUtils.isNotBlank(property)) {
			for (QFilter qFilter : qfilters) {
				List<String> propertyList = Arrays.asList(property);
				// Only filters on the named date properties are inspected, and only when they
				// carry nested parts, as a start-and-end range does.
				if (!propertyList.isEmpty() && propertyList.contains(qFilter.getProperty())) {
					filter = qFilter.toString();
					List<QFilter.QFilterNest> qfilterNests = qFilter.getNests(true);
					if (qfilterNests != null && !qfilterNests.isEmpty()) {
						String startTime = null;
                        String endTime = null;
                        // The filter text is cut at quote marks: the first quoted value is read as
                        // the start and the second as the end, both in yyyy-MM-dd HH:mm:ss form.
                        filter = filter.substring((filter.indexOf("'") + 1));
                        startTime = filter.substring(0, filter.indexOf("'"));
                        filter = filter.substring((filter.indexOf("'") + 1));
                        filter = filter.substring((filter.indexOf("'") + 1));
                        endTime = filter.substring(0, filter.indexOf("'"));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try{
                            Date endDate = simpleDateFormat.parse(endTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            // The end moves back three months and then three days (a DAY_OF_WEEK
                            // step is one day), which gives the earliest start allowed.
                            cal.add(Calendar.MONTH , -3);
                            cal.add(Calendar.DAY_OF_WEEK , -3);
                            endDate = cal.getTime();
                            Date startDate = simpleDateFormat.parse(startTime);
                            // A start exactly three months and three days before the end gives
                            // compareTo 0 and passes; one second earlier fails, and the first
                            // failing filter returns false at once.
                            if(endDate.compareTo(startDate) <= 0)
                            	checkResult = true;
                            else
                            	return false;
                        } catch (ParseException px) {
                            // A value that does not parse in that pattern lets the range pass.
                            return checkResult;
                        }
					}
				}
			}
		}
		return checkResult;
	}
}
