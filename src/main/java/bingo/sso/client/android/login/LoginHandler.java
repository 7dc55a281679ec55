/*
 * Sends a login request to the SSO server and turns its key:value reply into an Authentication.
 * login merges the credentials with the OpenID mode and the client id and secret from the shared
 * SSOClient, posts them through HttpClientUtils, and parses the body with OpenIdUtils before it
 * looks at the status code. A 200 reply goes to parseAuthentication, which reads the mode and
 * builds the principal, tokens, service ticket and app secret. createAuthentication and
 * parseExtendAttributes are protected hooks that subclasses can override.
 */
package bingo.sso.client.android.login;

import bingo.sso.client.android.AppSpecifiedSecret;
import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Constants;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.Principal;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.ServiceTicket;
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
 * 登录处理器,处理和认证服务器通讯的登录认证请求。
 * <p>
 * 登录认证请求结果分三种：<br/>
 * [1]认证成功 返回认证结果<br/>
 * [2]认证失败 抛出认证异常<br/>
 * [3]其他未知结果 抛出运行时异常
 * </p>
 * 
 * @see SSOClient
 * @see Credentials
 * @see AuthenticationException
 * 
 */
public class LoginHandler {

	/**
	 * Gives every request its client id, secret and server path; set once by the constructor.
	 */
	protected SSOClient ssoClient;

	public LoginHandler(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}

	/**
	 * 登录认证
	 * 
	 * @param credentials
	 * @return authentication 认证结果
	 * @throws AuthenticationException 认证失败异常
	 */
	public Authentication login(Credentials credentials) throws AuthenticationException {

		// 登录认证请求
		Authentication authentication = null;
		try {
			// The map returned by the credentials is written to directly, so it must accept put,
			// and the three entries below overwrite any same keys it already held.
			Map<String, String> parameterMap = credentials.credentialsToMap();
			parameterMap.put(Constants.OPENID_MODE, Constants.MODE_CHECKID_SETUP);
			parameterMap.put(Constants.OPENID_EX_CLIENT_ID, ssoClient.getClientId());
			parameterMap.put(Constants.OPENID_EX_CLIENT_SECRET, ssoClient.getClientSecret());
			HttpResponse resp = HttpClientUtils.post(ssoClient.getSsoProviderPath(), parameterMap);
			int statusCode = resp.getStatusLine().getStatusCode();
			InputStream is = resp.getEntity().getContent();
			// The body is parsed before the status is checked so that 400 and 500 replies can
			// still pass their error text to the exception.
			Map resultMap = OpenIdUtils.parseResult(is);
			if (statusCode == 200) {
				authentication = parseAuthentication(resultMap);
			} else if ((statusCode == 400) || (statusCode == 500)) {
				String message = (String) resultMap.get(Constants.ERROR);
				throw new AuthenticationException(message);
			} else {
				throw new AuthenticationException("Unknow exception!");
			}
		} catch (ClientProtocolException cpe) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first;
			// both are wrapped the same way.
			throw AuthenticationException.causeByException(cpe);
		} catch (IOException e) {
			throw AuthenticationException.causeByException(e);
		}
		return authentication;

	}

	/**
	 * 将类似于{k1=v1,k2=v2,k3=v3}格式的字符串转换为Map
	 * 
	 * @see String
	 * @param mapStr 字符串
	 * @return Map resultMap 解析结果
	 */
	protected Map<String, String> parseMapStr(String mapStr) {
		Map<String, String> resultMap = new HashMap<String, String>();
		// Worked example: "{a=1, b=x,y}" becomes "a=1, b=x,y" and splits into "a=1", " b=x" and
		// "y".
		mapStr = mapStr.replace("{", "").replace("}", "").trim();
		String[] entryStr = mapStr.split(",");
		String key = null;
		for (int i = 0; i < entryStr.length; i++) {
			// The limit of 2 keeps any later '=' in the value, so "k==v" gives key "k" and value
			// "=v".
			String[] kv = entryStr[i].trim().split("=", 2);
			if (kv.length == 2) {
				key = kv[0];
				resultMap.put(key, kv[1]);
			} else if (key != null) {// 不含'='的片段是上一个值中逗号之后的部分
				// Continuing the example, "y" has no '=' and joins the last key, giving b = "x,y";
				// this piece is not trimmed, so its leading spaces stay. Pieces before the first
				// key are dropped, and an empty input yields an empty map.
				resultMap.put(key, resultMap.get(key) + "," + entryStr[i]);
			}
		}
		return resultMap;
	}

	/**
	 * 解析登录认证结果内容
	 * 
	 * @param resultMap 认证结果内容Map
	 * @return Authentication认证信息
	 * @throws AuthenticationException 认证异常
	 */
	protected Authentication parseAuthentication(Map resultMap) throws AuthenticationException {
		// result 结果集解析成Authentication
		try {
			String mode = (String) resultMap.get(Constants.MODE);
			if (Constants.MODE_OK.equals(mode)) {

				String identity = (String) resultMap.get(Constants.IDENTITY);
				String tokenId = (String) resultMap.get(Constants.EX_TOKEN);
				String tokenExpires = (String) resultMap.get(Constants.EX_TOKEN_EXPIRES);
				String serviceTicket = (String) resultMap.get(Constants.EX_SERVICE_TICKET);
				String appSpecifiedSecret = (String) resultMap.get(Constants.EX_APP_SPECIFIED_SECRET);
				String appSpecifiedSecretExpires = (String) resultMap.get(Constants.EX_APP_SPECIFIED_SECRET_EXPIRES);
				String refreshTokenId = (String) resultMap.get(Constants.EX_OAUTH_REFRESH_TOKEN);
				String accessTokenId = (String) resultMap.get(Constants.EX_OAUTH_ACCESS_TOKEN);
				String accessTokenExpires = (String) resultMap.get(Constants.EX_OAUTH_ACCESS_TOKEN_EXPIRES);
				String attributes = (String) resultMap.get("attributes");
				Map<String, String> attributeMap = new HashMap<String, String>();
				// Without an attributes entry the principal still gets an empty, non-null map.
				if (attributes != null) {
					attributeMap = parseMapStr(attributes);// 扩展信息

				}
				Authentication authentication = createAuthentication();

				authentication.setPrincipal(new Principal(identity, attributeMap));// 主体信息
				// The expiry must be a decimal long; a missing or malformed value throws
				// NumberFormatException, which the generic catch below wraps.
				authentication.setToken(new Token(tokenId, Long.parseLong(tokenExpires)));// SSO-Token
				// The access token is optional. The refresh token set below is always created,
				// even with a null id, and expires 30 days from now: 30L*24*3600*1000 =
				// 2,592,000,000 ms, more than Integer.MAX_VALUE, hence the long literal.
				if (accessTokenId != null) {
					authentication.setAccessToken(new Token(accessTokenId, Long
							.parseLong(accessTokenExpires)));// OAuth
				}
				// Access-Token
				authentication.setRefreshToken(new Token(refreshTokenId, System.currentTimeMillis() + 30L * 24 * 3600 * 1000));// OAuth
				// Refresh-Token
				authentication.setMode(mode);
				if (serviceTicket != null) {
					authentication.setServiceTicket(new ServiceTicket(serviceTicket));// ServiceTicket
				}
				// The secret's expiry is parsed only when the secret itself is present.
				if (appSpecifiedSecret != null) {
					authentication.setAppSpecifiedSecret(new AppSpecifiedSecret(appSpecifiedSecret,
							Long.parseLong(appSpecifiedSecretExpires)));// 应用专用密钥
				}
				// Runs last so an override sees every standard field already set.
				parseExtendAttributes(authentication, resultMap);

				return authentication;

			} else if (Constants.MODE_FAIL.equals(mode)) {
				String errorMessage = (String) resultMap.get(Constants.ERROR);
				throw new AuthenticationException(errorMessage);
			} else {
				// A missing mode key also ends here, with the message "Not support mode :null".
				throw new AuthenticationException("Not support mode :" + mode);
			}
		} catch (AuthenticationException ae) {
			// Rethrown unchanged so the catch below does not wrap an authentication failure a
			// second time.
			throw ae;
		} catch (Exception e) {
			throw AuthenticationException.causeByException(e);
		}

	}

	/**
	 * 创建Authentication对象
	 * 
	 * @return Authentication
	 */
	protected Authentication createAuthentication() {
		return new Authentication();
	}

	/**
	 * 解析参数
	 * 
	 * @param authentication
	 * @param resultMap 认证结果内容Map
	 */
	protected void parseExtendAttributes(Authentication authentication, Map resultMap) {
	}

}
