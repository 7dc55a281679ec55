/*
 * Exchanges a valid SSO token for a short-lived login ticket id. The request carries the
 * login-ticket mode, the client credentials and the token id. A 200 reply with an OK mode returns
 * the ticket. An invalid-token mode, an unknown mode or a 400/500 reply throws
 * AuthenticationException, and transport errors become SingleSignOnException.
 */
package bingo.sso.client.android.token;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Constants;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SingleSignOnException;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.TokenException;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * 
 * LoginTicket颁发器, 用于在sso-auth-server根据token颁发一个简短寿命的登录票据（LoginTicket）.
 * 
 */
public class LoginTicketIssuer {
	
	protected SSOClient ssoClient ;	
	public LoginTicketIssuer(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}
	

	public String  issueLoginTicket(Token token)  throws TokenException {

		
		try {
			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put(Constants.OPENID_MODE, Constants.MODE_LOGIN_TICKET_SETUP);
			parameterMap.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			parameterMap.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			// A null token throws NullPointerException here, before the request is sent.
			parameterMap.put(Constants.OPENID_EX_TOKEN, token.getId());
			
			HttpResponse resp = HttpClientUtils.post( ssoClient.getSsoProviderPath(), parameterMap);
			int statusCode = resp.getStatusLine().getStatusCode();
			InputStream is = resp.getEntity().getContent();
			Map resultMap = OpenIdUtils.parseResult(is);
			
			if (statusCode == 200) {	
				String mode = (String)resultMap.get(Constants.MODE);
				if(Constants.MODE_OK.equals(mode)) {
					//产生登录票据
					String loginTicketId = (String)resultMap.get(Constants.EX_LOGIN_TICKET);
					// Null when an OK reply carries no ticket line, because the parsed map simply
					// lacks the key.
					return loginTicketId;
					
				}  else if(Constants.MODE_TOKEN_INVALID.equals(mode)){
					throw new AuthenticationException("Token is invalid!");
				}else {
					throw new AuthenticationException("Not support mode :" + mode);
				}
				
			} else if ((statusCode == 400) || (statusCode == 500)) {
				String message = (String)resultMap.get(Constants.ERROR);
				// The message is the server's error line, or null if the server sent none.
				throw new AuthenticationException(message);
			}
		} catch (ClientProtocolException cpe) {
			throw new SingleSignOnException(cpe);
		} catch (IOException e) {
			throw new SingleSignOnException(e);
		}
		// Reached only when the status is neither 200, 400 nor 500, because every branch inside
		// the try returns or throws.
		throw new AuthenticationException("Unknow exception!");
	}
	

}
