/*
 * Exchanges a valid SSO token for a short-lived service ticket id. It posts the service-ticket
 * mode, the client id and secret and the token id, then reads the mode from a 200 reply. Only an
 * invalid-token reply raises TokenException. Unknown modes, 400/500 errors, transport failures and
 * any other status all raise SingleSignOnException.
 */
package bingo.sso.client.android.token;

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
 * ServiceTicket颁发器, 用于在sso-auth-server根据token颁发一个简短寿命的服务票据（ServiceTicket）.
 * 
 * @see SSOClient
 * @see Token
 *
 */
public class ServiceTicketIssuer {
	
	protected SSOClient ssoClient;
	public ServiceTicketIssuer(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}
	

	/**
	 * 
	 * 产生票据.
	 * 
	 * @param token Token对象.
	 * @return 票据标识ID(serviceTicketId).
	 */
	public String  issueServiceTicket(Token token)  throws TokenException {

		try {
			//请求sso-auth-server, 产生serviceTicket
			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put(Constants.OPENID_MODE, Constants.MODE_SERVICE_TICKET_SETUP);
			parameterMap.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			parameterMap.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			parameterMap.put(Constants.OPENID_EX_TOKEN, token.getId());
			
			HttpResponse resp = HttpClientUtils.post( ssoClient.getSsoProviderPath(), parameterMap);
			int statusCode = resp.getStatusLine().getStatusCode();
			InputStream is = resp.getEntity().getContent();
			// Parsed before the status check so that 400 and 500 replies can pass the server's
			// error text on.
			Map resultMap = OpenIdUtils.parseResult(is);
			
			if (statusCode == 200) {	
				String mode = (String)resultMap.get(Constants.MODE);
				if(Constants.MODE_OK.equals(mode)) {
					//产生票据
					String serviceTicketId = (String)resultMap.get(Constants.EX_SERVICE_TICKET);
					// Null when an OK reply has no service-ticket line.
					return serviceTicketId;
					
				}  else if(Constants.MODE_TOKEN_INVALID.equals(mode)){
					// This exception type lets callers single out an invalid token from the server
					// and transport failures below.
					throw new TokenException("Token is invalid!");
				}else {
					throw new SingleSignOnException("Not support mode :" + mode);
				}
				
			} else if ((statusCode == 400) || (statusCode == 500)) {
				String message = (String)resultMap.get(Constants.ERROR);
				throw new SingleSignOnException(message);
			}
		} catch (ClientProtocolException cpe) {
			// ClientProtocolException extends IOException and so is caught first; both are wrapped
			// as SingleSignOnException.
			throw new SingleSignOnException(cpe);
		} catch (IOException e) {
			throw new SingleSignOnException(e);
		}
		// Reached only for statuses other than 200, 400 and 500.
		throw new SingleSignOnException("Unknow exception!");
	}
	

}
