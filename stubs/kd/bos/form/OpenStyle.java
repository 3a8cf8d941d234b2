package kd.bos.form;

/** Stand-in of the host platform: how a form is shown. */
public class OpenStyle {
	private ShowType showType;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
