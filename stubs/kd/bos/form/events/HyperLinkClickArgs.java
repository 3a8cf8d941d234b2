package kd.bos.form.events;

/** Stand-in of the host platform: a click on a row's link; a plugin may cancel the default behaviour. */
public class HyperLinkClickArgs {
	private boolean cancel;

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
