package kd.bos.message.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/** The standard tips of a form. */
public class StandardTipsMsg {
	private final IFormView view;

	private StandardTipsMsg(IFormView view) {
		this.view = view;
	}

	public static StandardTipsMsg view(IFormView view) {
		return new StandardTipsMsg(view);
	}

	/** Tells that exactly one row must be selected, and how many are. */
	public void selectMultiRow(int selected) {
		view.showTipNotification(String.format(
				ResManager.loadKDString("请选择一行数据，当前已选择%s行。", "StandardTipsMsg_0", "bos-message-common"), selected));
	}
}
