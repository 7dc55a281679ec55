/*
 * A value object pairing an identity with its attribute map. The map is stored and returned as the
 * same object, so changes through getAttributes show in the principal.
 */
package bingo.sso.client.android;

import java.util.Map;

/**
 * The signed-in user: the identity the server answers and its extra attributes.
 */
public class Principal {
	protected String identity;
	protected Map<String, String> attributes;

	public Principal(String identity, Map<String, String> attributes) {
		this.identity = identity;
		this.attributes = attributes;
	}

	public String getIdentity() {
		return identity;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
