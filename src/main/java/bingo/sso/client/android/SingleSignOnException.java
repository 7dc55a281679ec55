/*
 * Unchecked base for sign-on errors; AuthenticationException and TokenException extend it, while
 * LogoutException is a checked exception outside it.
 */
package bingo.sso.client.android;

public class SingleSignOnException extends RuntimeException {

	private static final long serialVersionUID = -6587791033021399598L;

	public SingleSignOnException() {
		super();
	}

	public SingleSignOnException(String message) {
		super(message);
	}

	public SingleSignOnException(Throwable cause) {
		super(cause);
	}

	public SingleSignOnException(String message, Throwable cause) {
		super(message, cause);
	}

}
