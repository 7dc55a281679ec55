/*
 * A Cordova plugin that handles the actions getCaiyunInfo and validateToken and returns JSON
 * objects built from XML. getCaiyunInfo reads an XML string stored in the MainActivity runtime
 * variable "caiyunInfo" and flattens each param's key/value pair into one object. validateToken
 * builds an XML request from caller fields plus a fresh GUID and timestamp, POSTs it synchronously
 * and copies a fixed set of response elements into JSON. Both parsers use Android's XmlPullParser,
 * print any exception and return whatever they collected before it occurred.
 */
package bingo.touch.plugins.mobile;

import android.text.TextUtils;
import android.util.Xml;

import bingo.touch.core.MainActivity;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CaiyunPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		if (action.equals("getCaiyunInfo")) {
			// 读取保存在runtime variable中的彩云信息
			String caiyunInfo = (String) ((MainActivity) this.cordova
					.getActivity()).getRuntimeVariable("caiyunInfo", "");
			// An absent or empty variable yields the empty string rather than a JSON object.
			if("".equals(caiyunInfo)) {
				callbackContext.success("");
			}else {
				callbackContext.success(parseXML2Json(caiyunInfo));
			}
		} else if (action.equals("validateToken")) {
			// args[0] must carry url, msgname, msgversion, msgsender and token; a missing key
			// throws inside validateToken, is caught there, and the caller receives {}.
			callbackContext.success(validateToken(args.getJSONObject(0)));
		}
		return true;
	}

	private String generateGUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString().toLowerCase();
	}

	private String generateTimestamp() {
		Date date = new Date();// 获取当前的日期
		// Fourteen digits from year down to seconds, formatted in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		return df.format(date);
	}

	private JSONObject validateToken(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			String url = param.getString("url");

			// An empty url sends no request and returns {}.
			if (!url.isEmpty()) {
				// 对参数做XML转义
				String msgname = TextUtils.htmlEncode(param.getString("msgname"));
				String msgversion = TextUtils.htmlEncode(param.getString("msgversion"));
				String msgsender = TextUtils.htmlEncode(param.getString("msgsender"));
				String token = TextUtils.htmlEncode(param.getString("token"));

				StringBuilder sb = new StringBuilder();

				sb.append("<ecity>")
						.append("<msgname>" + msgname + "</msgname>")
						.append("<msgversion>" + msgversion + "</msgversion>")
						.append("<transactionid>" + generateGUID()
								+ "</transactionid>")
						.append("<timestamp>" + generateTimestamp()
								+ "</timestamp>")
						.append("<msgsender>" + msgsender + "</msgsender>")
						.append("<svccont>")
						.append("<token>" + token + "</token>")
						.append("</svccont>").append("</ecity>");

				// Uses a URL-encoding POST with no query parameters; body() blocks until the whole
				// response has been read, so this runs on the thread that called execute.
				String response = HttpRequest.post(url, null, true)
						.contentType("text/html", "UTF-8")
						.send(new ByteArrayInputStream(sb.toString().getBytes()))
						.body();

				result = parseXMLResponse(response);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private JSONObject parseXMLResponse(String XML) {
		JSONObject json = new JSONObject();

		// A null or blank response yields {}.
		if (XML != null && !XML.trim().equals("")) {
			InputStream xml = new ByteArrayInputStream(XML.getBytes());
			XmlPullParser pullParser = Xml.newPullParser();

			try {
				pullParser.setInput(xml, "UTF-8");
				int eventType = pullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						// Only these six element names are copied, matched case-insensitively at
						// any depth; if one repeats, the later value replaces the earlier one.
						// nextText reads the element's text and moves the parser to its end tag.
						if (name.equalsIgnoreCase("rspcode")) {
							json.put("rspcode", pullParser.nextText());
						}
						if (name.equalsIgnoreCase("rspdesc")) {
							json.put("rspdesc", pullParser.nextText());
						}
						if (name.equalsIgnoreCase("name")) {
							json.put("name", pullParser.nextText());
						}
						if (name.equalsIgnoreCase("mobnum")) {
							json.put("mobnum", pullParser.nextText());
						}
						if (name.equalsIgnoreCase("usertype")) {
							json.put("usertype", pullParser.nextText());
						}
						if (name.equalsIgnoreCase("sex")) {
							json.put("sex", pullParser.nextText());
						}
						break;
					}
					eventType = pullParser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	/**
	 * Expects param elements that each contain a key child and a value child.
	 */
	private JSONObject parseXML2Json(String XML) {
		JSONObject json = new JSONObject();
		CaiyunInfo caiyunInfo = null;
		List<CaiyunInfo> caiyunInfos = null;

		if (XML != null && !XML.trim().equals("")) {
			InputStream xml = new ByteArrayInputStream(XML.getBytes());
			XmlPullParser pullParser = Xml.newPullParser();

			try {
				pullParser.setInput(xml, "UTF-8");
				int eventType = pullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The first event is START_DOCUMENT, so the list exists before any tag is
						// handled.
						caiyunInfos = new ArrayList<CaiyunInfo>();
						break;
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						if (name.equalsIgnoreCase("param")) {
							caiyunInfo = new CaiyunInfo();
						}
						if (name.equalsIgnoreCase("key")) {
							caiyunInfo.setKey(pullParser.nextText());
						}
						if (name.equalsIgnoreCase("value")) {
							caiyunInfo.setValue(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						// A param is added only when its closing tag is reached and is then reset,
						// so each param contributes exactly one entry.
						if (pullParser.getName().equalsIgnoreCase("param")) {
							if (caiyunInfo != null) {
								caiyunInfos.add(caiyunInfo);
								caiyunInfo = null;
							}
						}
						break;
					}
					eventType = pullParser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (caiyunInfos != null) {
				for (int i = 0; i < caiyunInfos.size(); i++) {
					CaiyunInfo c = caiyunInfos.get(i);
					// Entries are added in document order, so a repeated key keeps the last value.
					json.put(c.getKey(), c.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
