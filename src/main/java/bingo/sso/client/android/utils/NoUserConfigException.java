/*
 * Checked exception for a co3 user that has not been configured; the no-argument form uses a fixed
 * message.
 */
package bingo.sso.client.android.utils;

/**
 * 
 * co3 用户未配置异常类.
 * 
 *
 */
public class NoUserConfigException extends  Exception {

	private static final long serialVersionUID = 1527241816388234901L;

	public NoUserConfigException() {
		 super("co3 user not config exception.");
 	}
	 
	 public NoUserConfigException(String message,Throwable cause) {
		 super(message,cause);
	 }
}
