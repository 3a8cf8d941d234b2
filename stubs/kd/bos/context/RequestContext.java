package kd.bos.context;

/** Stand-in of the host platform: who makes the current request. */
public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private String userId = "1";

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
