/*
 * A base type whose subclasses each turn one way of signing in into a map of string pairs.
 */
package bingo.sso.client.android;

import java.util.Map;

/**
 * What a user signs in with; LoginHandler sends its map as form parameters of checkid_setup.
 */
public abstract class Credentials {

	/**
	 * Each entry becomes one form parameter, so keys must be the parameter names the server
	 * expects.
	 */
	public abstract Map<String, String> credentialsToMap();
}
