/*
 * Client facade for a sign-on server. Login, token refresh, logout and ticket issuing are each
 * handed to a helper object, while the endpoint methods build URLs from the base endpoint. The
 * helpers and settings are plain fields, normally filled by SSOClientBuilder, and each delegating
 * call throws NullPointerException if its helper was never set.
 */
package bingo.sso.client.android;

import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.logout.LogoutHandler;
import bingo.sso.client.android.token.LoginTicketIssuer;
import bingo.sso.client.android.token.ServiceTicketIssuer;
import bingo.sso.client.android.token.TokenRefresher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SSOClient {
	private String clientId;
	private String clientSecret;

	/**
	 * Base URL that every endpoint string starts with; getSsoProviderPath appends ssoServletPath
	 * to it.
	 */
	private String ssoBaseEndpoint;
	/**
	 * Cache, filled on the first call to getSsoProviderPath.
	 */
	private String ssoProviderPath;
	private String ssoServletPath;
	
	public String getSsoServletPath() {
		return ssoServletPath;
	}

	public void setSsoServletPath(String ssoServletPath) {
		this.ssoServletPath = ssoServletPath;
	}

	private LoginHandler loginHandler;
	private TokenRefresher tokenRefresher;
	private LogoutHandler logoutHandler;
	private LoginTicketIssuer loginTicketIssuer;
	private ServiceTicketIssuer serviceTicketIssuer;

	/**
	 * Forwards to the login handler; the Authentication it returns and any exception it throws
	 * come from there unchanged.
	 */
	public Authentication login(Credentials credentials) throws AuthenticationException {
		return loginHandler.login(credentials);
	}
	
	public Token refreshTokenExpires(Token token) throws TokenException {
		return tokenRefresher.refreshTokenExpires(token);
	}

	public void logout(Token token) throws LogoutException {
		logoutHandler.logout(token);
	}

	/**
	 * The code is form-encoded, so a code of a b gives base/authcode/auth?code=a+b. Java always
	 * supports UTF-8, so the checked exception cannot arise in practice and is rethrown unchecked.
	 */
	public String getAuthorizationCodeAuthEndpoint(String code) {
		try {
			return ssoBaseEndpoint +
					"/authcode/auth?code=" + URLEncoder.encode(code, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String getAppSpecifiedSecretIssueEndpoint() {
		return ssoBaseEndpoint + "/appspecifiedsecret";
	}

	public String issueLoginTicket(Token token) throws TokenException {
		return loginTicketIssuer.issueLoginTicket(token);
	}

	/**
	 * Both values are encoded separately, so a returnUrl holding & or = does not break the query
	 * string.
	 */
	public String getLoginTicketLoginEndpoint(String loginTicket,
			String returnUrl) {
		try {
			return ssoBaseEndpoint
					+ "/signon/login?login_ticket=" + URLEncoder.encode(loginTicket, "UTF-8") + "&returnUrl=" + URLEncoder.encode(returnUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String issueServiceTicket(Token token) throws TokenException {
		return serviceTicketIssuer.issueServiceTicket(token);
	}
	
	public String getClientId() {
		return clientId;
	}

	public SSOClient setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public SSOClient setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	public String getSsoBaseEndpoint() {
		return ssoBaseEndpoint;
	}

	public SSOClient setSsoBaseEndpoint(String ssoServerBaseEndpoint) {
		this.ssoBaseEndpoint = ssoServerBaseEndpoint;
		return this;
	}

	public SSOClient setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
		return this;
	}

	public SSOClient setTokenRefresher(TokenRefresher tokenRefresher) {
		this.tokenRefresher = tokenRefresher;
		return this;
	}

	public SSOClient setLogoutHandler(LogoutHandler logoutHandler) {
		this.logoutHandler = logoutHandler;
		return this;
	}

	public SSOClient setLoginTicketIssuer(LoginTicketIssuer loginTicketIssuer) {
		this.loginTicketIssuer = loginTicketIssuer;
		return this;
	}
	
	public SSOClient setServiceTicketIssuer(ServiceTicketIssuer serviceTicketIssuer) {
		this.serviceTicketIssuer = serviceTicketIssuer;
		return this;
	}

	/**
	 * Computed once and cached: later changes to the base endpoint or servlet path are not seen,
	 * and calling this before both are set caches the text null in the result.
	 */
	public String getSsoProviderPath() {
		if (ssoProviderPath == null) {
			ssoProviderPath = ssoBaseEndpoint + ssoServletPath;
		}
		return ssoProviderPath;
	}

}
