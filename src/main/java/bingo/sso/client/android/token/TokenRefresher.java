/*
 * Asks the SSO server to extend a token and returns the token it sends back. It posts the refresh
 * mode, the client id and secret and the current token id. An OK reply yields a new Token built
 * from the returned id and expiry. An invalid-token reply raises TokenException, while unknown
 * modes, 400/500 errors, transport failures and other statuses raise SingleSignOnException.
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
 * Token续期器,主要用于根据有效的token更新并返回一个新的过期时间更长的token.
 *
 * @see Token
 * @see SSOClient
 *
 */
public class TokenRefresher {

	protected SSOClient ssoClient ;
	public TokenRefresher(SSOClient ssoClient){
		this.ssoClient = ssoClient;
	}
	/**
	 * Only the id of the given token is read, so callers must switch to the returned token to use
	 * the new expiry.
	 */
	public Token refreshTokenExpires(Token token) throws TokenException {


		try {
			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put(Constants.OPENID_MODE, Constants.MODE_TOKEN_REFRESH);
			parameterMap.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			parameterMap.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			parameterMap.put(Constants.OPENID_EX_TOKEN, token.getId());
			
			//更新Token
			HttpResponse resp = HttpClientUtils.post( ssoClient.getSsoProviderPath(), parameterMap);
			int statusCode = resp.getStatusLine().getStatusCode();
			InputStream is = resp.getEntity().getContent();
			Map resultMap = OpenIdUtils.parseResult(is);
			
			if (statusCode == 200) {	
				String mode = (String)resultMap.get(Constants.MODE);
				if(Constants.MODE_OK.equals(mode)) {
					//产生新的Token
					String tokenId = (String)resultMap.get(Constants.EX_TOKEN);
					String tokenExpires = (String)resultMap.get(Constants.EX_TOKEN_EXPIRES);		
					// The expiry must be a decimal long; a missing or malformed value throws
					// NumberFormatException, which neither catch below handles, so it reaches the
					// caller unwrapped.
					return new Token(tokenId, Long.parseLong(tokenExpires));
					
				} else if(Constants.MODE_TOKEN_INVALID.equals(mode)){
					throw new TokenException("Token is invalid!");
				} else {
					throw new SingleSignOnException("Not support mode :" + mode);
				}
				
			} else if ((statusCode == 400) || (statusCode == 500)) {
				String message = (String)resultMap.get(Constants.ERROR);
				throw new SingleSignOnException(message);
			}
		} catch (ClientProtocolException cpe) {
			throw new SingleSignOnException(cpe);
		} catch (IOException e) {
			throw new SingleSignOnException(e);
		}
		// Reached only for statuses other than 200, 400 and 500.
		throw new SingleSignOnException("Unknow exception!");
	}
}
