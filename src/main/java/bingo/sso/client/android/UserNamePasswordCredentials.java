/*
 * Turns a username and password, plus any extra parameters, into the request map for a login, with
 * opt-in flags asking the server for an app-specified secret, a service ticket or an OAuth access
 * token.
 */
package bingo.sso.client.android;

import java.util.HashMap;
import java.util.Map;

public class UserNamePasswordCredentials extends Credentials {

	/**
	 * Extra parameters, created lazily by getParameters; setting it to null just makes the next
	 * read start a new empty map.
	 */
	protected Map<String, String> parameters;
	protected boolean getAppSpecifiedSecret = false;
	protected boolean getServiceTicket = false;
	protected boolean getOauthAccessToken = false;
	
	protected String username;
	protected String password;
	public UserNamePasswordCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	
	public UserNamePasswordCredentials markGetAppSpecifiedSecret(boolean getAppSpecifiedSecret){
		this.getAppSpecifiedSecret = getAppSpecifiedSecret;
		return this;
	}
	
	public UserNamePasswordCredentials markGetServiceTicket(boolean getServiceTicket){
		this.getServiceTicket = getServiceTicket;
		return this;
	}
	
	public UserNamePasswordCredentials markGetOauthAccessToken(boolean getOauthAccessToken){
		this.getOauthAccessToken = getOauthAccessToken;
		return this;
	}
	
	public String getParameter(String name) {
		return getParameters().get(name);
	}

	public void setParameter(String name, String value) {
		getParameters().put(name, value);
	}

	/**
	 * Returns the live map, so changes made through it show up in later credentialsToMap calls.
	 */
	public Map<String, String> getParameters() {
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}
		return parameters;
	}
	
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	@Override
	public Map<String, String> credentialsToMap() {
		Map<String, String> parameters = new HashMap<String, String>();
		// Extras go in first, so the fixed keys below overwrite them: an extra username entry is
		// replaced by the field's value.
		parameters.putAll(getParameters());
		parameters.put("credential_type", "password");
		parameters.put("username", username);
		parameters.put("password", password);
		
		// Each flag adds its key with value y only when true; when false the key is left out, not
		// set to n.
		if(this.getAppSpecifiedSecret){
			parameters.put(Constants.OPENID_EX_GET_SPEC_SECRET, "y");
		}
		
		if(this.getServiceTicket){
			parameters.put(Constants.OPENID_EX_GET_SERVICE_TICKET, "y");
		}
		
		if(this.getOauthAccessToken){
			parameters.put(Constants.OPENID_EX_GET_OAUTH_ACCESS_TOKEN, "y");
		}
		
		return parameters;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	

	
}
