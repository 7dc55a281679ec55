/*
 * Assembles a ready SSOClient: it copies the endpoint, servlet path and client credentials onto a
 * new client, then creates each helper with that client and wires it in. Every build call makes a
 * fresh client and fresh helpers, so one builder can produce several independent clients.
 */
package bingo.sso.client.android;

import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.logout.LogoutHandler;
import bingo.sso.client.android.token.LoginTicketIssuer;
import bingo.sso.client.android.token.ServiceTicketIssuer;
import bingo.sso.client.android.token.TokenRefresher;

public class SSOClientBuilder {
	protected String clientId;
	protected String clientSecret;
	protected String ssoBaseEndpoint;
	protected String ssoServletPath;
	
	public SSOClientBuilder() {
		// Default servlet path, so getSsoProviderPath yields the base endpoint plus /v2 unless
		// setSsoServletPath is called.
		ssoServletPath = "/v2";
	}
	public SSOClientBuilder setSsoBaseEndpoint(String ssoServerBaseEndpoint){
		this.ssoBaseEndpoint = ssoServerBaseEndpoint;
		return this;
	}

	public SSOClientBuilder setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public SSOClientBuilder setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	public SSOClient build() {
		SSOClient client = new SSOClient();
		client.setSsoBaseEndpoint(ssoBaseEndpoint);
		client.setSsoServletPath(ssoServletPath);
		client.setClientId(clientId);
		client.setClientSecret(clientSecret);
		
		client.setLoginHandler(createLoginHandler(client));
		client.setTokenRefresher(new TokenRefresher(client));
		client.setLogoutHandler(new LogoutHandler(client));
		
		client.setLoginTicketIssuer(new LoginTicketIssuer(client));
		client.setServiceTicketIssuer(new ServiceTicketIssuer(client));
		return client;
	}
	
	/**
	 * Override point: a subclass can supply a different LoginHandler; build calls it after the
	 * client's settings are in place.
	 */
	protected LoginHandler createLoginHandler(SSOClient client)	{
		return new LoginHandler(client);
	}

	public void setSsoServletPath(String ssoServletPath) {
		this.ssoServletPath = ssoServletPath;
	}

}
