/*
 * Guards and audits edits on the message system parameter form. A blank or zero resend range is
 * put back to its previous value, and a change to the message retention setting writes old and new
 * values to the msg_paramconfig operation log.
 */
package kd.bos.message.config.formplugin;

import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.util.PluginUtil;
import kd.bos.message.utils.MessageUtils;

/**
 * <p>
 * 描述说明:消息系统参数
 * </p>
 */
public class MessageSystemParamterPlugin extends AbstractFormPlugin implements ClickListener {

	private static final String MSGSAVEDATE = "msgsavedate";
	
	private static final String BOSMESSAGEFORMPLUGIN = "bos-message-common";
	
	private static final String MSGPARAMCONFIG = "msg_paramconfig";
	
	private static final String NAME = "name";
	
	private static final String RESEND_RANGE = "resendrange";
	
	
	/**
	 * Properties whose new value is rolled back when it is empty or zero; only resendrange is
	 * listed.
	 */
	private static final Set<String> isCheckNullChangeZapSet = ImmutableSet.of(RESEND_RANGE);
	
	
	
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first ChangeData of the event is read.
		ChangeData changeData = changeSet[0];
		Object newChgValue = changeData.getNewValue();
		Object oldChgValue = changeData.getOldValue();
		// Objects.equals boxes the literal to Integer, so only an Integer zero matches; a zero of
		// another numeric type is kept.
		if (isCheckNullChangeZapSet.contains(propName)
				&& ( PluginUtil.isEmptyString(newChgValue) || Objects.equals(newChgValue, 0)) ) {
			getModel().setValue(propName, oldChgValue);
		}
		if (MSGSAVEDATE.equalsIgnoreCase(propName)) {
			if (e.getChangeSet() != null && e.getChangeSet()[0] != null) {
				Object newValueObj = e.getChangeSet()[0].getNewValue();
				Object oldValueObj = e.getChangeSet()[0].getOldValue();
				// Null or blank values become empty strings, so clearing the field or setting it
				// for the first time is still logged; a non-blank value must be a String for the
				// cast.
				String newValue = StringUtils.isNotBlank(newValueObj) ? (String) newValueObj : "";
				String oldValue = StringUtils.isNotBlank(oldValueObj) ? (String) oldValueObj : "";
				if (!oldValue.equals(newValue)) {
					String operateDescription = String.format(ResManager.loadKDString("消息保留时间由【%1$s】改为【%2$s】", "MessageSystemParamterPlugin_1", "bos-message-formplugin"), oldValue, newValue);
                    MessageUtils.addOperateLog(MSGPARAMCONFIG, ResManager.loadKDString("修改系统参数-消息保留时间", "MessageSystemParamterPlugin_2", "bos-message-formplugin"), operateDescription);
				}
			}
		}
	}

}
