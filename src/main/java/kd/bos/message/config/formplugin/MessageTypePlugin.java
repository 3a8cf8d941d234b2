/*
 * Backs the message-type edit form. Before binding it fills the channel multi-select with enabled
 * channels other than "sysnotice" and sets the category choices. After binding it caches the
 * loaded number and name, and before a save it uses them to tell new records from edited ones and
 * to check format and uniqueness. After a save it normalizes the stored channel list and writes an
 * operation log. Changing the channels rebuilds a per-language joined channel-name field. The
 * page-cache keys set in afterBindData must exist before beforeDoOperation and afterDoOperation
 * read them, and pageRelease drops them.
 */
package kd.bos.message.config.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.mutilLange.MessageMultilangageUtils;
import kd.bos.message.util.PluginUtil;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MessageTypePlugin extends AbstractFormPlugin{
	private static final String ID="id";
	private static final String NUMBER="number";
	private static final String NAME="name";
	private static final String CHANNELS="channels";
	/**
	 * Page-cache key that init fills with the value of the first listed channel, which is a
	 * channel id.
	 */
	private static final String DEFCHANNEL="defChannel";
	private static final String CHANNELNAME="channelname";
	private static final String MSG_TYPE = "msg_type";
	
	@Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before data binding so the channel and category combo items already exist when
        // stored values are bound to them.
        init();
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // For a new record both cached values are empty, and later steps read that as "adding";
        // the number is trimmed so later comparisons match the trimmed model value.
        getPageCache().put(NUMBER, ((String) getModel().getValue(NUMBER)).trim());
        getPageCache().put(NAME, ((OrmLocaleValue) getModel().getValue(NAME)).toString());
        // The number can't be changed once a record is being edited, only while adding or viewing
        // in other statuses.
        if(OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus())){
        	getView().setEnable(Boolean.FALSE, new String[]{NUMBER});
        }else{
        	getView().setEnable(Boolean.TRUE, new String[]{NUMBER});
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String number = ((String) getModel().getValue(NUMBER)).trim();
        String name = ((OrmLocaleValue) getModel().getValue(NAME)).toString();
        boolean ret = false;
        // Only the Save operation is validated; every other operation passes through untouched.
        if ((args.getSource() instanceof Save)) {
            // An empty name leaves ret false, so the tip is shown and the save is cancelled below.
            if (StringUtils.isEmpty(name)) {
                getView().showTipNotification(ResManager.loadKDString("请录入系统当前语种的名称。", "MessageTypePlugin_11", "bos-message-formplugin"));
            } else {
                // Both cached values empty means the form opened on a blank record, so every check
                // runs; && short-circuits, so uniqueness queries run only after the format check
                // passes.
                if ((StringUtils.isEmpty(getPageCache().get(NUMBER).trim()))
                        && (StringUtils.isEmpty(getPageCache().get(NAME)))) {
                    ret = (isSpecialCharacter(number, name))
                            && (isUniqueness(NUMBER, ResManager.loadKDString("编码", "MessageTypePlugin_0", "bos-message-formplugin"), number))
                            && (isUniqueness(NAME, ResManager.loadKDString("名称", "MessageTypePlugin_1", "bos-message-formplugin"), name));
                } else if ((StringUtils.isNotEmpty(getPageCache().get(NUMBER).trim()))
                        && (StringUtils.isNotEmpty(getPageCache().get(NAME)))) {
                    // Both cached values present means an existing record: start from true and
                    // recheck only fields that changed. If just one cached value is empty, neither
                    // branch runs and ret stays false, cancelling the save.
                    ret = true;
                    // Example: cached "abc", edited to "abd" fails equals, so "abd" is
                    // format-checked and queried for duplicates; an unchanged number skips the
                    // query.
                    if (!number.equals(getPageCache().get(NUMBER))) {
                        ret = (isSpecialCharacter(number, name))
                                && (isUniqueness(NUMBER, ResManager.loadKDString("编码", "MessageTypePlugin_0", "bos-message-formplugin"), number));
                    }
                    // The name is checked only when the number passed.
                    if (ret && !name.equals(getPageCache().get(NAME))) {
                        ret = (isSpecialCharacter(number, name))
                                && (isUniqueness(NAME, ResManager.loadKDString("名称", "MessageTypePlugin_1", "bos-message-formplugin"), name));
                    }
                }
            }
            // Any failed check or empty name cancels the operation, so the record is not saved.
            if (!ret) {
                args.setCancel(true);
            }
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if ((args.getSource() instanceof Save)) {
            Map<Object, String> map = args.getOperationResult().getBillNos();
            // Only the first bill-number entry is read; a key whose string form is "0" is treated
            // as adding, any other key as updating, which selects the log text below.
            Object pkid = map.entrySet().iterator().next().getKey();
            boolean isAdd = Boolean.TRUE;
            if (!"0".equalsIgnoreCase(String.valueOf(pkid))) {
                isAdd = Boolean.FALSE;
            }
            String addName = ResManager.loadKDString("新增保存", "MessageTypePlugin_12", "bos-message-formplugin");
            String updateName = ResManager.loadKDString("修改保存", "MessageTypePlugin_13", "bos-message-formplugin");
            if (args.getOperationResult().isSuccess()) {
                List<Object> typeIds = args.getOperationResult().getSuccessPkIds();
                // Refreshes the cached channels of this type before the record is reloaded and
                // rewritten.
                MessageUtils.updateChannelsOfTypeInCache(typeIds.get(0));
                DynamicObject messageTypeDO = BusinessDataServiceHelper.loadSingle(typeIds.get(0), MSG_TYPE);
                // The stored channel string may contain empty pieces; for example ",12,,34" splits
                // into "", "12", "", "34" and is rebuilt below as "12,34".
                String[] channelIdsArray = messageTypeDO.getString(CHANNELS).split(",");
                StringBuilder sb = new StringBuilder();
                // The cached number is blank only when the form opened on a new record; in that
                // case modifydate is set equal to createdate.
                String number = getPageCache().get(NUMBER);
                for (int i = 0; i < channelIdsArray.length; i++) {
                    String id = channelIdsArray[i];
                    if (StringUtils.isNotBlank(id)) {
                        sb.append(id).append(',');
                    }
                }
                String formatchannelIds = sb.toString();
                if (StringUtils.isNotBlank(formatchannelIds)) {
                    // Drops the trailing comma added after the last id; a blank result is stored
                    // unchanged.
                    formatchannelIds = formatchannelIds.substring(0, formatchannelIds.length() - 1);
                }
                if (StringUtils.isBlank(number)) {
                    messageTypeDO.set("modifydate", messageTypeDO.getDate("createdate"));
                }
                messageTypeDO.set(CHANNELS, formatchannelIds);
                // A second save that writes the normalized channel string and any modifydate
                // change.
                SaveServiceHelper.save(new DynamicObject[]{messageTypeDO});
                // Logs use the model's current number, not the cached one, so a new record logs
                // its entered number.
                if (isAdd) {
                    MessageUtils.addOperateLog(MSG_TYPE, addName,
                            String.format(ResManager.loadKDString("%s保存成功", "MessageTypePlugin_14", "bos-message-formplugin"), getModel().getValue(NUMBER)));
                } else {
                    MessageUtils.addOperateLog(MSG_TYPE, updateName,
                            String.format(ResManager.loadKDString("%s修改成功", "MessageTypePlugin_15", "bos-message-formplugin"), getModel().getValue(NUMBER)));
                }
            } else if (isAdd) {
                MessageUtils.addOperateLog(MSG_TYPE, addName, String.format(ResManager.loadKDString("%s保存失败", "MessageTypePlugin_16", "bos-message-formplugin"), getModel().getValue(NUMBER)));
            } else {
                MessageUtils.addOperateLog(MSG_TYPE, updateName, String.format(ResManager.loadKDString("%s修改失败", "MessageTypePlugin_17", "bos-message-formplugin"), getModel().getValue(NUMBER)));
            }
        }
    }

    public void pageRelease(EventObject e) {
        // Clears the number and name cached in afterBindData when the page is released.
        getPageCache().remove(NUMBER);
        getPageCache().remove(NAME);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // Only a change of the channels field rebuilds the joined names; when the new value is
        // blank, an empty LocaleString is written, clearing channelname.
        if (CHANNELS.equalsIgnoreCase(propName)) {
            ILocaleString joinedChannelNames = new LocaleString();
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            if (!StringUtils.isBlank(newValue)) {
                // A leading comma is stripped first, so ",12,34" yields ["12","34"]; each
                // remaining piece is parsed with Long.valueOf, which throws NumberFormatException
                // on a non-numeric piece.
                String[] channelIds = newValue.startsWith(",") ? newValue.substring(1).split(",") : newValue.split(",");
                if (channelIds.length != 0) {
                    List<Long> cIds = new ArrayList<>(channelIds.length);
                    for (String cId : channelIds) {
                        cIds.add(Long.valueOf(cId));
                    }
                    QFilter[] filters = {new QFilter("id", "in", cIds)};
                    DynamicObject[] channelObjects = BusinessDataServiceHelper.load("msg_channel", "id,name", filters);
                    // Join the channel names per language, comma separated
                    for (int i = 0; i < channelObjects.length; i++) {
                        DynamicObject channelObj = channelObjects[i];
                        ILocaleString channelName = channelObj.getLocaleString("name");
                        for (Map.Entry<String, String> entry : channelName.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            StringBuilder newChannelValue = new StringBuilder();
                            // Example with channels Mail/邮件 and SMS/短信 per language: the first
                            // channel starts each language with its own name plus a comma, giving
                            // "Mail,"; the last channel appends without a comma, giving
                            // "Mail,SMS". A language absent so far is prefixed with the joined
                            // text's toString() instead.
                            if (MessageUtils.isEmpty(joinedChannelNames)) {
                                newChannelValue.append(value);
                            } else if (joinedChannelNames.getItem(key) == null) {
                                if (joinedChannelNames.toString() == null) {
                                    newChannelValue.append(value);
                                } else {
                                    newChannelValue.append(joinedChannelNames.toString()).append(value);
                                }
                            } else {
                                newChannelValue.append(joinedChannelNames.getItem(key)).append(value);
                            }
                            // The comma is added after every channel except the last loaded one,
                            // so the result has no trailing separator.
                            if (i == channelObjects.length - 1) {
                                joinedChannelNames.setItem(key, newChannelValue.toString());
                            } else {
                                joinedChannelNames.setItem(key, newChannelValue.append(',').toString());
                            }
                        }
                    }
                }
            }
            getModel().setValue(CHANNELNAME, joinedChannelNames);
        }
    }

    private void init() {
        // Only enabled channels are offered; "sysnotice" is skipped below, so it can never be
        // chosen here.
        QFilter f1 = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = {f1};
        DynamicObject[] channelObjects = BusinessDataServiceHelper.load("msg_channel", "id, number, name", filters);
        List<ComboItem> channels = new ArrayList<>(channelObjects.length);
        for (DynamicObject channelObj : channelObjects) {
            if (!"sysnotice".equalsIgnoreCase(channelObj.getString(NUMBER))) {
                Long id = (Long) channelObj.get("id");
                LocaleString name = MessageMultilangageUtils.swithLocaleStringFromOrm(channelObj.getLocaleString(NAME));
                channels.add(new ComboItem(name, String.valueOf(id)));
            }
        }
        if (!channels.isEmpty()) {
            ((MulComboEdit) getControl(CHANNELS)).setComboItems(channels);
            // Remembers the first offered channel's id under DEFCHANNEL; with no channels the key
            // is not written.
            getPageCache().put(DEFCHANNEL, channels.get(0).getValue());
        }
        boolean ispreinsdata = (Boolean) getModel().getValue("ispreinsdata");
        // Non-preinstalled records, and any record opened as new, get exactly two category
        // choices; preinstalled records opened otherwise keep their configured items.
        if ((!ispreinsdata) || (OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus()))) {
            List<ComboItem> categoryComboItems = new ArrayList<>();
            categoryComboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("警告通知", "MessageTypePlugin_9", "bos-message-formplugin")), "notice"));
            categoryComboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("普通消息", "MessageTypePlugin_10", "bos-message-formplugin")), "message"));
            ((ComboEdit) getControl("category")).setComboItems(categoryComboItems);
        }
        if (ispreinsdata) {
            // Preinstalled records also have category and description locked, whatever the status.
            getView().setEnable(Boolean.FALSE, new String[]{"category", "desc"});
        }
    }

    private boolean isSpecialCharacter(String number, String name) {
        StringBuilder sb = new StringBuilder();
        // \w allows only letters, digits and underscore; an empty number skips the check rather
        // than failing it.
        if ((StringUtils.isNotEmpty(number)) && (!PluginUtil.matchPattern("^[\\w]+$", number))) {
            sb.append(ResManager.loadKDString("消息类型\"编码\"请使用字母、数字、下划线的组合方式。 ", "MessageTypePlugin_5", "bos-message-formplugin"));
        }
        // The name pattern also admits Chinese characters, hyphens and parentheses; an empty name
        // is skipped here.
        if ((StringUtils.isNotEmpty(name)) && (!PluginUtil.matchPattern("^[\\w\\u4e00-\\u9fa5-()]+$", name))) {
            sb.append(ResManager.loadKDString("消息类型\"名称\"请使用字母、中文、数字、下划线、括号或横线的组合方式。 ", "MessageTypePlugin_6", "bos-message-formplugin"));
        }
        // Both problems are reported in one tip, and either one makes the method return false.
        if (sb.length() > 0) {
            getView().showTipNotification(sb.toString());
            return false;
        }
        return true;
    }

    private boolean isUniqueness(String field, String label, String value) {
        // Exact-match query on the given field; any existing message type with that value fails
        // the check. In the edit path it is called only for changed values, so the record's own
        // stored value is not matched.
        QFilter f1 = new QFilter(field, "=", value);
        QFilter[] filters = {f1};
        DynamicObject[] typeObjects = BusinessDataServiceHelper.load(MSG_TYPE, field, filters);
        if (typeObjects.length > 0) {
            getView().showTipNotification(String.format(ResManager.loadKDString("该\"%s\"已存在。", "MessageTypePlugin_7", "bos-message-formplugin"), label));
            return false;
        }
        return true;
    }
}
