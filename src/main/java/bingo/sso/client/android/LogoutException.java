/*
 * Checked logout failure, unlike the unchecked sign-on exceptions, carrying a short code beside
 * its message; toString yields the code alone.
 */
package bingo.sso.client.android;

public class LogoutException extends Exception {
	private static final long serialVersionUID = 6527241816388234901L;
	protected String code;

	public static LogoutException EMPTY_RESPONSE = new LogoutException("logout.empty_response", "服务器返回空！");

	public static LogoutException causeByException(Exception e) {
		if (e instanceof LogoutException) {
			return (LogoutException) e;
		}
		if (e.getCause() instanceof LogoutException) {
			return (LogoutException) e.getCause();
		}
		// Fallback when neither e nor its direct cause is a LogoutException: code unknow, no
		// message, with e kept as the cause.
		return new LogoutException("unknow", null, e);
	}

	public LogoutException(String code, String message) {
		super(message);
		this.code = code;
	}

	public LogoutException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public final String getCode() {
		return code;
	}
	
	@Override
	public final String toString() {
		return getCode();
	}
}
