/*
 * A value object holding only a ticket id, fixed at construction.
 */
package bingo.sso.client.android;

/**
 * A short-lived ticket a service can check the user with.
 */
public class ServiceTicket {
	protected String id;

	public ServiceTicket(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
