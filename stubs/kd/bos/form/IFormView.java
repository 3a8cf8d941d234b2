package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/** Stand-in of the host platform: an open form as its plugins see it. */
public interface IFormView {
	void setEnable(Boolean enable, String... keys);

	void showTipNotification(String text);

	void showTipNotification(String text, Integer millis);

	void showSuccessNotification(String text);

	void showSuccessNotification(String text, Integer millis);

	FormShowParameter getFormShowParameter();

	void showForm(FormShowParameter parameter);

	IDataModel getModel();

	IPageCache getPageCache();

	<T> T getControl(String key);
}
