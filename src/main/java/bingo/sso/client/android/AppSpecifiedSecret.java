/*
 * A value object holding a secret's id and its expiry. Both are set once in the constructor, and
 * there are no setters.
 */
package bingo.sso.client.android;

/**
 * A secret the server issues for this app; AppSpecifiedSecretCredentials signs in with it in place
 * of the password.
 */
public class AppSpecifiedSecret {
	protected String id;
	protected long expires;

	public AppSpecifiedSecret(String id, long expires) {
		this.id = id;
		this.expires = expires;
	}

	public String getId() {
		return id;
	}

	public long getExpires() {
		return expires;
	}
}
