/*
 * Unchecked login failure, with shared instances for unsupported credentials and an empty server
 * response, and a helper that normalizes other exceptions.
 */
package bingo.sso.client.android;

public class AuthenticationException extends SingleSignOnException {
	private static final long serialVersionUID = 6527241816388234901L;
	public static AuthenticationException UNSUPPORT = new AuthenticationException("不支持的凭证！");
	
	/**
	 * Unwraps one level only: returns e itself, or its direct cause if that is an
	 * AuthenticationException, and otherwise wraps e; e must not be null.
	 */
	public static AuthenticationException causeByException(Exception e){
		if(e instanceof AuthenticationException){
			return (AuthenticationException)e;
		}
		if(e.getCause() instanceof AuthenticationException){
			return (AuthenticationException)e.getCause();
		}
		return new AuthenticationException(e);
	}
	
	public static AuthenticationException EMPTY_RESPONSE = new AuthenticationException("服务器返回空！");
	
	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable e) {
		super(e);
	}

	public AuthenticationException(String message, Throwable e) {
		super(message, e);
	}
}
