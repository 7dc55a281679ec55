/*
 * A value object holding an id and an expiry. The test compares the expiry against
 * System.currentTimeMillis.
 */
package bingo.sso.client.android;

/**
 * A token the server issued: its id and when it expires (as the server gives it).
 */
public class Token {
	protected String id;
	protected long expires;

	public Token(String id, long expires) {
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
