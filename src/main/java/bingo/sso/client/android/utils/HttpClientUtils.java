/*
 * Sends form-encoded POST requests to the SSO server and keeps the cookie store of the client that
 * sent them. post gets a client from HttpUtils, adds the parameters as a URL-encoded body and sets
 * the X-Requested-With header and the UTF-8 element charset on the client's parameters. It then
 * executes the request and records the client's cookies in the public static field. The private
 * helpers turn a map into name-value pairs or an encoded string and read a stream into text.
 */
package bingo.sso.client.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

/**
 * 
 * HttpClient 工具类
 * 
 */
public class HttpClientUtils {

	/**
	 * Replaced after every post with the sending client's cookie store, so it reflects the latest
	 * request; null until the first post.
	 */
	public static CookieStore cookieStore;


	@SuppressWarnings("unchecked")
	public static HttpResponse post(String url, Map<String, String> params) throws ClientProtocolException, IOException{
		HttpClient client = HttpUtils.getHttpClient();
		HttpPost httppost= new HttpPost(url);

		// With null or empty params the POST is sent with no body.
		if(params != null && !params.isEmpty()) {
			httppost.setEntity(new UrlEncodedFormEntity(toNameValuePairList(params)));
		}
		
		//默认的视图视图为ajax,不做跳转
		List headerList = new ArrayList();
		headerList.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
		client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS,headerList);
		
		//响应统一为UTF-8编码
		client.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET,"UTF-8");

		
		//返回响应结果
		HttpResponse response = client.execute(httppost);	
        // The client must be an AbstractHttpClient, or this cast throws ClassCastException after
        // the request has already been sent.
        cookieStore = ((AbstractHttpClient) client).getCookieStore();
		return response;
	}

	@SuppressWarnings("unchecked")
	private static List<NameValuePair> toNameValuePairList(Map params){
		List<NameValuePair> nameValuePairList = null;
		// Returns null for an empty map; post only calls this with a non-empty one.
		if (!params.isEmpty()) {
			nameValuePairList = new ArrayList<NameValuePair>();
			for (Object key : params.keySet()) {
				nameValuePairList.add(new BasicNameValuePair((String)key, (String)params.get(key)));
			}
		}
		return nameValuePairList;
	}

	@SuppressWarnings("unchecked")
	private String toFormUrlencode(Map params){
		String urlEncodeFormEntity = "";
		if (!params.isEmpty()) {
			try {
				boolean firstItem = true;
				StringBuilder contentBuf = new StringBuilder();
				for (Object key : params.keySet()) {
					if (!firstItem) {
						contentBuf.append("&");
					} else {
						firstItem = false;
					}
					// Each key and value is encoded as UTF-8, so {a="x y"} becomes "a=x+y".
					contentBuf.append(URLEncoder.encode((String) key, "UTF-8"))
					.append("=")
					.append(URLEncoder.encode((String) params.get(key), "UTF-8"));
				}
				urlEncodeFormEntity = contentBuf.toString();
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return urlEncodeFormEntity;
	}

	private static String toString(InputStream is) throws IOException {
		String string = null;
		StringBuffer outputBuffer = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		BufferedReader reader = new BufferedReader(isr);
		String line;
		// readLine strips line endings and none are added back, so "a\nb" comes out as "ab".
		while ((line = reader.readLine()) != null) {
			outputBuffer.append(line);
		}
		if (outputBuffer != null){
			string = outputBuffer.toString();
		}
		return string;
	}
}
