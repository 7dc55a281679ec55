/*
 * Asks the SSO server to end the session held by a token. It posts the logout mode, the client id
 * and secret and the token id, then checks the reply. Returning normally means the server answered
 * 200 with an OK mode; every other outcome throws.
 */
package bingo.sso.client.android.logout;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Constants;
import bingo.sso.client.android.LogoutException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * 注销处理器,处理和认证服务器通讯的注销请求.
 * <p>
 * 注销请求结期分三种:<br/>
 * [1]注销成功 不做任何处理。<br/>
 * [2]注销失败 抛出注销异常。<br/>
 * [3]其他未知结果 抛出运行时异常。
 * </p>
 * 
 * @see SSOClient
 * @see LogoutException
 *
 */
public class LogoutHandler {

	protected SSOClient ssoClient;
	
	public LogoutHandler(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}
	
	/**
	 * 注销
	 * @param token 
	 * @throws LogoutException  注销异常
	 */
	public void logout(Token token) throws LogoutException{

		try {
			// A null token fails here with NullPointerException before any request is sent.
			String tokenId = token.getId();

			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put(Constants.OPENID_MODE, Constants.MODE_LOGOUT);
			parameterMap.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			parameterMap.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			parameterMap.put(Constants.OPENID_EX_TOKEN, tokenId);
			HttpResponse resp =  HttpClientUtils.post(ssoClient.getSsoProviderPath(), parameterMap);
			int statusCode = resp.getStatusLine().getStatusCode();
			InputStream is = resp.getEntity().getContent();
			Map resultMap = OpenIdUtils.parseResult(is);
			if (statusCode == 200) {
				String mode = (String) resultMap.get(Constants.MODE);
				// A 200 status is not enough on its own; a missing mode reads as null and is
				// reported as "Not support mode :null".
				if (!Constants.MODE_OK.equals(mode)) {
					throw new AuthenticationException("Not support mode :" + mode);
				}
			} else if ((statusCode == 400) || (statusCode == 500)) {
				String message = (String) resultMap.get(Constants.ERROR);
				// The error text comes from the parsed body, so it is null when the body has no
				// error line.
				throw new AuthenticationException(message);
			} else {
				throw new AuthenticationException("Unknow exception!");
			}
		} catch (ClientProtocolException cpe) {
			throw LogoutException.causeByException(cpe);
		} catch (IOException e) {
			throw LogoutException.causeByException(e);
		}

	}
}
