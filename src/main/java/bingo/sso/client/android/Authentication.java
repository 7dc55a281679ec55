/*
 * Plain holder for the results of a login: the principal, several tokens, an app-specified secret,
 * an OAuth authorization code, a service ticket and a mode string. It has no logic of its own;
 * every field starts null and is filled only through its setter, so readers must allow for any of
 * them being absent.
 */
package bingo.sso.client.android;

public class Authentication {
	protected Principal principal;
	/**
	 * 访问令牌
	 */
	protected Token token;
	/**
	 * 刷新令牌
	 */
	protected Token refreshToken;
	
	protected AppSpecifiedSecret appSpecifiedSecret;
	protected String oauthAuthCode;
	/**
	 * Kept apart from token and refreshToken; nothing in this class copies one into another.
	 */
	protected Token accessToken;
	protected ServiceTicket serviceTicket;
	
	/**
	 * Free-form string; nothing here checks it against the mode values in Constants.
	 */
	protected String mode;
	public Principal getPrincipal() {
		return principal;
	}
	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}
	public Token getToken() {
		return token;
	}
	public void setToken(Token token) {
		this.token = token;
	}
	public Token getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(Token access_token) {
		this.accessToken = access_token;
	}
	public Token getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(Token refreshToken) {
		this.refreshToken = refreshToken;
	}
	public String getOauthAuthCode() {
		return oauthAuthCode;
	}
	public void setOauthAuthCode(String oauthAuthCode) {
		this.oauthAuthCode = oauthAuthCode;
	}
	public AppSpecifiedSecret getAppSpecifiedSecret() {
		return appSpecifiedSecret;
	}
	public void setAppSpecifiedSecret(AppSpecifiedSecret appSpecifiedSecret) {
		this.appSpecifiedSecret = appSpecifiedSecret;
	}
	public ServiceTicket getServiceTicket() {
		return serviceTicket;
	}
	public void setServiceTicket(ServiceTicket serviceTicket) {
		this.serviceTicket = serviceTicket;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	

}
