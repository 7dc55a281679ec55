/*
 * Sends one signed GET to the auth service and parses the reply, with one ServiceClient built per
 * request. login, validateUid or logout first calls genSign with its endpoint path, which also
 * strips the scheme from address. It then builds a query holding one authorizerData JSON parameter
 * and hands the URI to getInputStream, which adds a Basic Authorization header of appMsg:sign.
 * Network and URI errors are printed and the method returns null.
 */
package com.lorrazo.bistore.login;

import com.lorrazo.bistore.data.Result;
import com.lorrazo.tools.Base64;
import com.lorrazo.tools.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ServiceClient {
	
	/**
	 * 签名
	 */
	private String sign;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 标识-时间戳
	 */
	private String appMsg;
	/**
	 * 密码+时间戳
	 */
	private String signParams;
	/**
	 * 构造函数
	 * @param address 服务器地址
	 * @param appMsg	标识-时间戳
	 * @param signParams 密码+时间戳
	 */
	public ServiceClient (String address, String appMsg, String signParams) {
		this.address = address;
		this.appMsg = appMsg;
		this.signParams = signParams;
	}
	
	/**
	 * 生成签名
	 * @param url	接口URL
	 */
	public void genSign(String url){
		
		String ip = "";
		address = address.substring(address.indexOf("//")+"//".length());
		if(address.indexOf("/") != -1){
			// ip holds the path from the first slash, e.g. "/app"; with no path it stays empty.
			ip = address.substring(address.indexOf("/"));
		}
		
		try {
			// The signed text is signParams, then that path, then the endpoint, e.g.
			// secret+timestamp + "/app" + "/json/login.jsp"; on failure sign stays null.
			sign = MD5.getStringMD5String(signParams+ip+url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * login
	 * @param username
	 * @param password 
	 * @param uid
	 * @return
	 */
	public Result login (String username, String password, String uid) {
		Result result = null;
		genSign("/json/login.jsp");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// JSONObject.quote escapes and quotes each value so the JSON stays well-formed;
			// URLEncodedUtils then encodes it as the query.
			params.add(new BasicNameValuePair("authorizerData", String.format("{\"username\":%s,\"password\":%s,\"uid\":%s}", JSONObject.quote(username), JSONObject.quote(password), JSONObject.quote(uid))));
			String param = URLEncodedUtils.format(params, HTTP.UTF_8);
			URI uri = URIUtils.createURI("http", address, -1, "json/login.jsp", param, null);
			result = ContentHandler.getRusult(getInputStream(uri));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * validateuid
	 * @param uid
	 * @return
	 */
	public Result validateUid (String uid) {
		Result result = null;
		genSign("/json/validateuid.jsp");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("authorizerData", String.format("{\"uid\":\"%s\"}", uid)));
			String param = URLEncodedUtils.format(params, HTTP.UTF_8);
			URI uri = URIUtils.createURI("http", address, -1, "json/validateuid.jsp", param, null);
			result = ContentHandler.getRusult(getInputStream(uri));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * logout
	 * @param uid
	 * @return
	 */
	public Result logout (String uid) {
		Result result = null;
		genSign("/json/logout.jsp");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("authorizerData", String.format("{\"uid\":\"%s\"}", uid)));
			String param = URLEncodedUtils.format(params, HTTP.UTF_8);
			URI uri = URIUtils.createURI("http", address, -1, "json/logout.jsp", param, null);
			result = ContentHandler.getRusult(getInputStream(uri));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取json
	 * @param uri
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private InputStream getInputStream (URI uri) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(uri);
		// Uses the sign set by genSign, so genSign must run first; line breaks are removed so the
		// value fits on one header line.
		request.setHeader("Authorization",("Basic " + Base64.encodeToString(String.format("%s:%s", appMsg, sign).getBytes(), 0)).replaceAll("\n", "").trim());	
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
		HttpResponse httpResponse = httpClient.execute(request);
		// Returned unread; ContentHandler consumes it.
		return httpResponse.getEntity().getContent();
	}
}
