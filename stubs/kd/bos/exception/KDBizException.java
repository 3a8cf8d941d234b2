package kd.bos.exception;

/** Stand-in of the host platform: an error that the user is shown. */
public class KDBizException extends RuntimeException {
	public KDBizException(String message) {
		super(message);
	}
}
