/*
 * Validates and audits saves of message scenes (msg_tplscene). Before a Save, the trimmed number
 * and the current-locale name are checked against character patterns, and the save is cancelled
 * with a tip naming each bad field. After a Save, the first key in the result's bill numbers
 * decides between a new record (key "0") and an edit. A successful edit reloads the record and
 * saves it again with modifydate set to createdate. Either case then writes a success or failure
 * line to the operation log.
 */
package kd.bos.message.config.formplugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.util.PluginUtil;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * <p>
 * 描述说明:消息场景
 * </p>
 */
public class MessageTemplateScenePlugin extends AbstractFormPlugin {
	
	private static final String NUMBER = "number";
	
	private static final String NAME = "name";

	public void afterDoOperation(AfterDoOperationEventArgs args) {
		if (args.getSource() instanceof Save) {
			Map<Object, String> map = args.getOperationResult().getBillNos();
			Iterator<Entry<Object, String>> iterator = map.entrySet().iterator();
			// Only the first entry is read; a key of "0" is taken as a new record's save, any
			// other key as an edit.
			Object id = iterator.next().getKey();
			boolean isAdd = Boolean.TRUE;
			if (!"0".equalsIgnoreCase(String.valueOf(id))) {
				// 修改保存时将修改时间重置为创建时间
				List<Object> ids = args.getOperationResult().getSuccessPkIds();
				// A failed save has no successful primary key and goes on to the failure log.
				if (!ids.isEmpty()) {
					// The record is reloaded and saved a second time so that modifydate equals
					// createdate after each successful edit.
					DynamicObject tplScene = BusinessDataServiceHelper.loadSingle(ids.get(0), "msg_tplscene");
					tplScene.set("modifydate", tplScene.getDate("createdate"));
					SaveServiceHelper.save(new DynamicObject[] { tplScene });
				}
				isAdd = Boolean.FALSE;
			}
			if (isAdd) {
				String operateName = ResManager.loadKDString("新增保存", "MessageTemplateScenePlugin_1", "bos-message-formplugin");
				if (args.getOperationResult().isSuccess()) {
					MessageUtils.addOperateLog("msg_tplscene", operateName,
							String.format(ResManager.loadKDString("%s保存成功", "MessageTemplateScenePlugin_2", "bos-message-formplugin"), getModel().getValue(NUMBER)));
				} else {
					MessageUtils.addOperateLog("msg_tplscene", operateName,
							String.format(ResManager.loadKDString("%s保存失败", "MessageTemplateScenePlugin_3", "bos-message-formplugin"), getModel().getValue(NUMBER)));
				}

			} else {
				String operateName = ResManager.loadKDString("修改保存", "MessageTemplateScenePlugin_4", "bos-message-formplugin");
				if (args.getOperationResult().isSuccess()) {
					MessageUtils.addOperateLog("msg_tplscene", operateName,
							String.format(ResManager.loadKDString("%s修改成功", "MessageTemplateScenePlugin_5", "bos-message-formplugin"), getModel().getValue(NUMBER)));
				} else {
					MessageUtils.addOperateLog("msg_tplscene", operateName,
							String.format(ResManager.loadKDString("%s修改失败", "MessageTemplateScenePlugin_6", "bos-message-formplugin"), getModel().getValue(NUMBER)));
				}
			}
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// The number is trimmed before checking, so surrounding spaces do not fail the pattern;
		// the name is checked only in the current locale.
		String number = (String) getModel().getValue(NUMBER);
		number = number.trim();
		String name = ((OrmLocaleValue) getModel().getValue(NAME)).getLocaleValue();
		
		boolean ret = true;
		// Validation runs only for Save with a non-empty number or name. Other operations pass.
		if (args.getSource() instanceof Save && (StringUtils.isNotEmpty(number) || StringUtils.isNotEmpty(name))) {
			// isSpecialCharacter returns true when both values are acceptable, so a false result
			// cancels the save.
			ret = isSpecialCharacter(number, name);
		}
		
		if (!ret) {
			args.setCancel(true);
			return;
		}
	}

	/**
	 * 校验编码和名称是否含有特殊字符
	 * 
	 * @param number
	 * @param name
	 * @return
	 */
	private boolean isSpecialCharacter(String number, String name) {
		StringBuilder sb = new StringBuilder();
		// The number may hold only \w characters, that is ASCII letters, digits and underscore:
		// "msg_01" passes and "msg-01" fails.
		if (StringUtils.isNotEmpty(number) && !PluginUtil.matchPattern("^[\\w]+$", number)) {
			sb.append(ResManager.loadKDString("消息场景\"编码\"请使用字母、数字、下划线的组合方式。 ", "MessageTemplateScenePlugin_7", "bos-message-formplugin"));
		}

		if (StringUtils.isNotEmpty(name) && !PluginUtil.matchPattern("^[\\w\\u4e00-\\u9fa5-()]+$", name)) {
			sb.append(ResManager.loadKDString("消息场景\"名称\"请使用字母、中文、数字、下划线、括号或横线的组合方式。 ", "MessageTemplateScenePlugin_8", "bos-message-formplugin"));
		}

		// Both messages can be joined into one tip, and any message at all makes the result false.
		if (sb.length() > 0) {
			this.getView().showTipNotification(sb.toString());
			return false;
		}
		return true;
	}
}
