/*
 * Turns an app-specified secret into the request parameters of a login, with an opt-in flag asking
 * the server to also return a service ticket.
 */
package bingo.sso.client.android;

import java.util.HashMap;
import java.util.Map;

public class AppSpecifiedSecretCredentials extends Credentials {
	protected AppSpecifiedSecret appSpecifiedSecret;
	
	/**
	 * Off by default; credentialsToMap adds the service-ticket flag only when this is true.
	 */
	protected boolean getServiceTicket = false;
	
	public AppSpecifiedSecretCredentials(AppSpecifiedSecret appSpecifiedSecret) {
		this.appSpecifiedSecret = appSpecifiedSecret;
	}
	
	@Override
	public Map<String, String> credentialsToMap() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("credential_type", "spec_secret");
		
		// The secret's id is sent under the password key, so appSpecifiedSecret must be set
		// beforehand or this line throws.
		parameters.put("password", appSpecifiedSecret.getId());		
		
		if(this.getServiceTicket){
			parameters.put(Constants.OPENID_EX_GET_SERVICE_TICKET, "y");
		}
		return parameters;
	}
	
	public AppSpecifiedSecretCredentials markGetServiceTicket(boolean getServiceTicket){
		this.getServiceTicket = getServiceTicket;
		return this;
	}
	public AppSpecifiedSecret getAppSpecifiedSecret() {
		return appSpecifiedSecret;
	}

	public void setAppSpecifiedSecret(AppSpecifiedSecret appSpecifiedSecret) {
		this.appSpecifiedSecret = appSpecifiedSecret;
	}
}
