/*
 * Serves the message channel list by hiding the channel numbered sysnotice and keeping the delete
 * button off for preset channels. It also checks delete and enable requests before they run, and
 * applies enable, disable and delete results afterwards. A preset channel is any number for which
 * MessageChannels.getChannelValueOf returns non-null. beforeDoOperation can cancel an operation
 * through its args. afterDoOperation matches the same operate keys and hands the selected rows to
 * enableChannel or deleteChannel, which update stored state, caches and the view.
 */
package kd.bos.message.config.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MessageChannelListPlugin extends AbstractListPlugin implements IConfirmCallBack {

	/**
	 * Entity key used both to load channel records for the enable check and as the log target when
	 * a channel is deleted.
	 */
	private static final String MSG_CHANNEL = "msg_channel";

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> filters = new ArrayList<>();
		// Keeps the channel numbered sysnotice out of this list.
		filters.add(new QFilter("number", "!=", "sysnotice"));
		e.setCustomQFilters(filters);
	}

	public void itemClick(ItemClickEvent evt) {
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		// The button state follows only the row just clicked, so a multi-selection can still leave
		// delete enabled; beforeDoOperation checks every row again for that reason.
		ListSelectedRow lsr = evt.getCurrentListSelectedRow();
		if (lsr != null) {
			String number = lsr.getNumber();
			// 预置渠道不允许删除
			if (MessageChannels.getChannelValueOf(number) != null) {
				this.getView().setEnable(Boolean.FALSE, new String[]{"baritedelete"});
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[]{"baritedelete"});

			}
		}
	}

	private void refresh() {
		IListView listView = (IListView) this.getView();
		listView.clearSelection();
		listView.refresh();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		FormOperate entityOperation = (FormOperate) args.getSource();
		String operateKey = entityOperation.getOperateKey();
		if ("delete".equals(operateKey)) {
			ListSelectedRowCollection collection = args.getListSelectedData();

			// Returns at the first preset row, so the whole delete is cancelled with one tip even
			// when the other selected rows are custom channels.
			for (ListSelectedRow listSelectedRow : collection) {
				MessageChannels messageChannels = MessageChannels.getChannelValueOf(listSelectedRow.getNumber());

				if (messageChannels != null) {
					args.setCancel(true);
					this.getView()
							.showTipNotification(ResManager.loadKDString("预置渠道不允许删除。", "MessageChannelListPlugin_5", "bos-message-formplugin"));
					return;
				}
			}
		} else if ("enable".equals(operateKey)) {
			ListSelectedRowCollection listSelectedData = entityOperation.getListSelectedData();
			// Every selected row is checked. Its primary key must be a Long for the cast below.
			for (ListSelectedRow listSelectedRow : listSelectedData) {
				// Loads each selected channel on its own by id, fetching only the fields the check
				// below needs.
				QFilter[] filters = new QFilter[]{new QFilter("id", "=", (Long) listSelectedRow.getPrimaryKeyValue())};
				DynamicObject[] channelObjects = BusinessDataServiceHelper.load(MSG_CHANNEL,
						"id, number, mobileappconfig", filters);
				if (channelObjects != null && channelObjects.length > 0) {
					DynamicObject msgChannel = channelObjects[0];
					String number = msgChannel.getString("number");
					String mobileAppConfig = msgChannel.getString("mobileappconfig");

					// For example, a kingdee_sky channel with an empty mobileappconfig cancels the
					// enable for the whole selection; the loop keeps going, so the tip can show
					// once for each such row.
					if ("kingdee_sky".equals(number) && MessageUtils.isEmpty(mobileAppConfig)) {
						this.getView().showTipNotification(
								ResManager.loadKDString("公有云企业微信没有完成配置前不允许启用，请联系企业微信管理员。", "MessageChannelPlugin_6",
										"bos-message-formplugin"),
								3000);
						args.setCancel(true);
					}
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		String operateKey = args.getOperateKey();
		// Delete matches the key ignoring case and runs only after a successful operation, while
		// enable and disable are handled whatever the operation result was.
		if ("delete".equalsIgnoreCase(operateKey) && args.getOperationResult().isSuccess()) {
			// 删除
			deleteChannel(args);
		} else if ("enable".equals(operateKey) || "disable".equals(operateKey)) {
			enableChannel(operateKey, args);
		}
	}

	/**
	 * 启用或禁用消息渠道
	 *
	 * @param operateKey 操作
	 * @param args       参数
	 */
	private void enableChannel(String operateKey, AfterDoOperationEventArgs args) {
		FormOperate entityOperation = (FormOperate) args.getSource();
		ListSelectedRowCollection listSelectedData = entityOperation.getListSelectedData();
		if (listSelectedData != null && !listSelectedData.isEmpty()) {
			boolean isEnableOperation = "enable".equals(operateKey);
			// The texts default to the disable wording and are switched below when the key is
			// enable.
			String successNotification = ResManager.loadKDString("禁用成功。", "MessageChannelListPlugin_2", "bos-message-formplugin");
			String unchangedNotification = ResManager.loadKDString("所选渠道已为禁用状态。", "MessageChannelListPlugin_4", "bos-message-formplugin");
			if (isEnableOperation) {
				successNotification = ResManager.loadKDString("启用成功。", "MessageChannelListPlugin_1", "bos-message-formplugin");
				unchangedNotification = ResManager.loadKDString("所选渠道已为启用状态。", "MessageChannelListPlugin_3", "bos-message-formplugin");
			}
			// Every selected row is enabled or disabled. When none changed, the "already
			// enabled/disabled" tip is shown, and the list is not refreshed.
			boolean isSuccess = false;
			for (ListSelectedRow listSelectedRow : listSelectedData) {
				if (MessageUtils.setEnable(listSelectedRow.getPrimaryKeyValue(), isEnableOperation)) {
					isSuccess = true;
					if (isEnableOperation) {
						// Only rows that setEnable reported as changed during an enable are passed
						// on, with null as the second argument.
						MessageUtils.wrapYunzhijiaChannel(listSelectedRow.getPrimaryKeyValue(), null);
					}
				}
			}
			// One changed row is enough, so a mixed selection reports success and refreshes the
			// list.
			if (isSuccess) {
				this.refresh();
				this.getView().showSuccessNotification(successNotification);
			} else {
				this.getView().showTipNotification(unchangedNotification);
			}
		}
	}

	/**
	 * 删除消息渠道。
	 *
	 * @param args 参数
	 */
	private void deleteChannel(AfterDoOperationEventArgs args) {
		FormOperate entityOperation = (FormOperate) args.getSource();
		ListSelectedRowCollection listSelectedData = entityOperation.getListSelectedData();
		if (listSelectedData != null && !listSelectedData.isEmpty()) {
			for (ListSelectedRow listSelectedRow : listSelectedData) {
				// 消息渠道删除以后，清空该渠道下关联的关键字，这里该更新缓存取消关键字渠道的关联关系
				Object channelId = listSelectedRow.getPrimaryKeyValue();
				String channelNumber = listSelectedRow.getNumber();
				String channelName = listSelectedRow.getName();
				// 更新缓存
				MessageChannelUtils.updateMsgChannelTagKeyInCache();
				MsgServiceCache.refreshMsgChannelCacheInfo(channelNumber, true);

				// 删除消息类型下的渠道
				List<Object> msgTypeIds = MessageUtils.removeChannelInMsgType(channelId, null);
				if (!msgTypeIds.isEmpty()) {
					for (Object msgTypeId : msgTypeIds) {
						MessageUtils.updateChannelsOfTypeInCache(msgTypeId);
					}
				}
				// Writes one log entry per deleted channel, with the row's name put into the
				// message text.
				MessageUtils.addOperateLog(MSG_CHANNEL,
						ResManager.loadKDString("删除消息渠道", "MessageChannelListPlugin_0", "bos-message-formplugin"),
						String.format(ResManager.loadKDString("%s删除成功", "MessageChannelListPlugin_9", "bos-message-formplugin"),
								channelName));
			}
		}
	}

}
