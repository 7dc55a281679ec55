/*
 * Unchecked token error; unlike AuthenticationException it offers no cause-only constructor.
 */
package bingo.sso.client.android;

public class TokenException extends SingleSignOnException {

	private static final long serialVersionUID = 6527241816388234901L;


	public TokenException(String message) {
		super(message);
	}


	public TokenException( String message, Throwable cause) {
		super(message, cause);
	}
}
