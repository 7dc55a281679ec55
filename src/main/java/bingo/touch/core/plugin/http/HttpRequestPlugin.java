/*
 * Bridges JavaScript calls to HTTP: "ajax" sends a REST-style request through the HttpRequest
 * library and "ajaxWSDL" makes a SOAP call through ksoap2, each either on Cordova's thread pool or
 * on the calling thread. Every ajax call ends in sendHttpRequest, which adds a bearer token read
 * from MainActivity's runtime variables and retries failed attempts by calling itself with a
 * smaller count. Both paths reply once through the CallbackContext, either with success or with
 * error. writeToLog writes a request summary to a timestamped file on external storage.
 */
package bingo.touch.core.plugin.http;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import bingo.touch.core.MainActivity;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpRequestPlugin extends CordovaPlugin {
	private String TAG = "HttpRequestPlugin";
	/**
	 * Passed as errorTime to every ajax call, and each failed attempt decrements it before
	 * retrying, so 3 allows up to four attempts in all; being public static, a change affects
	 * every later request.
	 */
	public static int RETRY_TIME = 3;// 异常时候最大重试数量
	/**
	 * Names log files to the second, so two writes within one second get the same name and the
	 * second FileOutputStream truncates the first file.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean value = false;
		// Argument order is url, data, method, async flag, dataType, headers object, timeout; the
		// header values are copied into a String map so the library can apply them in one call.
		if (action.equals("ajax")) {
			final String url = args.getString(0);
			final JSONObject data = args.getJSONObject(1);
			final String method = args.getString(2);
			final boolean isAsync = args.getBoolean(3);
			JSONObject headers = args.getJSONObject(5);
			final String dataType = args.getString(4);
			final int timeout = args.getInt(6);
			final Iterator<String> iterator = headers.keys();
			final Map<String, String> httpHeaders = new HashMap<String, String>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String headervalue = headers.getString(key);
				httpHeaders.put(key, headervalue);
			}
			// Async requests run on Cordova's thread pool, and sync ones block the thread that
			// called execute; in both cases the synchronized sendHttpRequest lets only one request
			// of this plugin instance run at a time.
			if (isAsync) {
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							sendHttpRequest(url, data, method, dataType,
									httpHeaders, timeout, callbackContext,
									RETRY_TIME);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				sendHttpRequest(url, data, method, dataType, httpHeaders,
						timeout, callbackContext, RETRY_TIME);
			}
			// True is returned once the request is dispatched; the outcome reaches JavaScript only
			// through callbackContext.
			value = true;
		} else if (action.equals("ajaxWSDL")) {
			String methodName = args.getString(0);
			String namespace = args.getString(2);
			String webServiceUrl = args.getString(3);
			// Argument order is method name, properties object, namespace, service URL, async
			// flag; the SOAP action is plain concatenation, so a namespace "ns/" and a method
			// "Foo" give "ns/Foo".
			final String soapAction = namespace + methodName;
			final SoapObject soapObject = new SoapObject(namespace, methodName);
			JSONObject props = args.getJSONObject(1);
			if (!props.equals(null)) {
				Iterator<String> iterator = props.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Every property is sent as its string form, whatever its JSON type.
					soapObject.addProperty(key, props.getString(key));
				}
			}
			final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					100);
			soapEnvelope.bodyOut = soapObject;
			// Any URL containing ".asmx" switches the envelope to dotNet mode.
			if (webServiceUrl.contains(".asmx")) {
				soapEnvelope.dotNet = true;
			}
			soapEnvelope.setOutputSoapObject(soapObject);
			final HttpTransportSE transport = new HttpTransportSE(webServiceUrl);
			final boolean isAsynchronous = args.getBoolean(4);
			if (isAsynchronous) {
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							transport.call(soapAction, soapEnvelope);
							SoapObject response = (SoapObject) soapEnvelope.bodyIn;
							// Only the first property of the response body is returned, as text.
							String result = response.getProperty(0).toString();
							Log.i(TAG, result);
							callbackContext.success(result);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.getMessage());
						}
					}
				});
			} else {
				try {
					transport.call(soapAction, soapEnvelope);
					SoapObject response = (SoapObject) soapEnvelope.bodyIn;
					String result = response.getProperty(0).toString();
					Log.i(TAG, result);
					callbackContext.success(result);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
			value = true;
		}
		// Stays false for any action other than the two handled.
		return value;
	}

	/**
	 * 将请求的信息记录到本地文件中
	 * 
	 * @param url
	 * @param method
	 * @param data
	 */
	@SuppressLint("SdCardPath")
	private void writeToLog(String url, String method, JSONObject data) {
		// Writes the URL, the method and each top-level key and value of data as
		// "ReqKey:"/"ReqValue:" lines.
		StringBuffer recordData = new StringBuffer();
		recordData.append("HttpRequest information: \n");
		recordData.append("ReqUrl:" + url + "\n");
		recordData.append("ReqMethod:" + method + "\n");
		Iterator<String> itKey = data.keys();
		while (itKey.hasNext()) {
			try {
				String key = itKey.next();
				String value = data.getString(key);
				recordData.append("ReqKey:" + key + "\n");
				recordData.append("ReqValue:" + value + "\n");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// write data to file
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				String destFileName = "log_" + formatter.format(new Date())
						+ ".log";
				// 获取保存的文件根路径SDcard根路径
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The directory sits on a fixed /sdcard path with the app's package name and
					// is created on first use.
					String filedir = "/sdcard/android/data/"
							+ cordova.getActivity().getPackageName()
							+ "/httplog/";
					File destDir = new File(filedir);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					destFileName = filedir + destFileName;
					FileOutputStream out = new FileOutputStream(destFileName);
					out.write(recordData.toString().getBytes());
					out.close();
				}
			} catch (Exception e) {
				Log.e("HttpRequest", "an error occured while writing file...",
						e);
			}
		}
	}

	/**
	 * 
	 * @param url
	 * @param data
	 * @param method
	 * @param type
	 * @param headers
	 * @param timeOut
	 * @param callbackContext
	 * @param errorTime
	 *            异常发生时候重复次数
	 * @throws JSONException
	 */
	private synchronized void sendHttpRequest(String url, JSONObject data,
			String method, String type, Map<String, String> headers,
			int timeOut, CallbackContext callbackContext, int errorTime)
			throws JSONException {
		// Stays 0 when no status was read, which is the case for an unsupported method or a
		// failure before the response arrived.
		int code = 0;// return http error code if has exception
		JSONObject result = new JSONObject();// return json by this
		Map<String, String> tmp = new HashMap<String, String>();
		// Flattens data into strings for use as query or form parameters; nested objects become
		// their JSON text.
		Iterator<String> itKey = data.keys();// to string
		while (itKey.hasNext()) {
			String key = itKey.next();
			String value = data.getString(key);
			tmp.put(key, value);
		}
		// The token is looked up again on every attempt, so a retry after refreshAccessToken sends
		// the new value.
		MainActivity ma = (MainActivity) cordova;
		Object access_token = ma.getRuntimeVariable("SSO_ACCESSTOKEN", null);
		try {
			HttpRequest request = null;
			// GET and DELETE carry tmp as URL-encoded query parameters; only the connect timeout
			// is set.
			if (method.equalsIgnoreCase("GET")) {
				request = HttpRequest.get(url, tmp, true)
						.connectTimeout(timeOut)
						.header("Authorization", "Bearer" + access_token).headers(headers);// 支持https,增加认证
			} else if (method.equalsIgnoreCase("DELETE")) {
				request = HttpRequest.delete(url, tmp, true)
						.connectTimeout(timeOut)
						.header("Authorization", "Bearer" + access_token).headers(headers);
			} else if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
				// 判断是否是通过流的方式发来的数据，如果有的话，数据类型需要取application/json
				String orgin = data.optString("orgin", "");
				// An "orgin" value of "stream" forces a JSON body whatever dataType was given.
				if (orgin.equals("stream")) {
					type = "application/json";
				}
				if (type
						.equalsIgnoreCase("application/x-www-form-urlencoded")) {
					// x-www-form-urlencoded
					request = new HttpRequest(url, method.toUpperCase()).connectTimeout(timeOut)
							.header("Authorization", "Bearer" + access_token).headers(headers)
							.contentType("application/x-www-form-urlencoded",
									"UTF-8").form(tmp, "UTF-8");
				} else if (type.equalsIgnoreCase("application/json")) {
					// json
					byte[] outByte = data.toString().getBytes();
					request = new HttpRequest(url, method.toUpperCase()).connectTimeout(timeOut)
							.header("Authorization", "Bearer" + access_token).headers(headers)
							.contentType("application/json", "UTF-8")
							.send(new ByteArrayInputStream(outByte));
				} else {
					request = new HttpRequest(url, method.toUpperCase()).connectTimeout(timeOut)
							.header("Authorization", "Bearer" + access_token).headers(headers)
							.contentType("application/json", "UTF-8")
							.send(data.toString());
				}
			} else {
				// other methods are not supported
				result.put("code", code);
				result.put("returnValue", "Unsupported method: " + method);
				callbackContext.error(result);
				return;
			}
			code = request.code();
			String body = request.body();
			result.put("code", code);
			result.put("returnValue", body);
			// Only 2xx counts as success; the reply carries both the code and the raw body text.
			if (code >= 200 && code < 300) {
				callbackContext.success(result);
			} else {
				// For example, repeated 500 replies run attempts with errorTime 3, 2, 1, 0, and
				// only the last one reports error with the final code and body.
				if (errorTime > 0) {
					errorTime--;
					// A 401 refreshes the token before the retry.
					if (code == 401) {
						ma.refreshAccessToken();
					}
					sendHttpRequest(url, data, method, type, headers, timeOut,
							callbackContext, errorTime);
				} else {
					callbackContext.error(result);
				}
			}
		} catch (HttpRequest.HttpRequestException exception) {
			if (errorTime > 0) {
				errorTime--;
				// I/O-caused failures, and failures whose message ends with the
				// authentication-challenge text, also refresh the token before retrying.
				if (exception.getCause() instanceof IOException
						|| exception.getMessage().endsWith(
								"No authentication challenges found")) {
					ma.refreshAccessToken();
				}
				sendHttpRequest(url, data, method, type, headers, timeOut,
						callbackContext, errorTime);
			} else {
				// After the retries run out, returnValue holds the full stack trace text rather
				// than a body.
				result.put("code", code);
				result.put("returnValue", getStackMessage(exception));
				callbackContext.error(result);
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Renders the exception and its cause chain as the multi-line text that printStackTrace
	 * produces.
	 */
	protected String getStackMessage(Throwable exception) {
		StringWriter buf = new StringWriter();
		exception.printStackTrace(new PrintWriter(buf));
		return buf.toString();
	}
}
