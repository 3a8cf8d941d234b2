/*
 * Manages the message type list. Clicking a row loads that type's ispreinsdata flag and disables
 * the delete toolbar item for preinstalled types, enabling it otherwise. After a Delete operation
 * it writes one success or failure entry to the msg_type operation log.
 */
package kd.bos.message.config.formplugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Delete;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MessageTypeListPlugin extends AbstractListPlugin  implements IConfirmCallBack{

	private static final String DELETEBTN = "baritedelete";

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRow row = evt.getCurrentListSelectedRow();
		if(row == null) {
			return;
		}
		// The in-filter holds a single id, so at most one record is expected; if none loads,
		// delete is enabled.
		Long id = (Long) row.getPrimaryKeyValue();
		QFilter[] filters = new QFilter[] {new QFilter("id", "in", id)};
		DynamicObject[] typeObjects = BusinessDataServiceHelper.load("msg_type", "id, ispreinsdata", filters);
		boolean isPreinsdata = false;
		for (int i = 0; i < typeObjects.length; i++) {
			DynamicObject typeObject = typeObjects[i];
			boolean preinsdata = typeObject.getBoolean("ispreinsdata");
			if (preinsdata) {
				isPreinsdata = true;
				break;
			}
		}
		
		if (isPreinsdata) {
			this.getView().setEnable(Boolean.FALSE, new String[] {DELETEBTN});
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[] {DELETEBTN});
		}
		
		// The base row-click handling runs after the delete button state has been set.
		super.listRowClick(evt);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if (args.getSource() instanceof Delete) {
			Map<Object, String> map = args.getOperationResult().getBillNos();
			
			// Nothing is logged when the result holds no bill numbers.
			if (map.isEmpty()) { return; }
			
			Iterator<Entry<Object, String>> iterator = map.entrySet().iterator();
			// Only the first entry's number is used, so deleting several types writes one log line
			// naming a single type.
			String number = iterator.next().getValue();// 消息类型编号
			String operateName = ResManager.loadKDString("删除消息类型", "MessageTypeListPlugin_0", "bos-message-formplugin");
			if (args.getOperationResult().isSuccess()) {
				MessageUtils.addOperateLog("msg_type", operateName, String.format(ResManager.loadKDString("%s删除成功", "MessageTypeListPlugin_1", "bos-message-formplugin"), number));
			}else{
				MessageUtils.addOperateLog("msg_type", operateName, String.format(ResManager.loadKDString("%s删除失败", "MessageTypeListPlugin_2", "bos-message-formplugin"), number));
			}
		}
	}

}
