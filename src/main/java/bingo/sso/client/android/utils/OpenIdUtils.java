/*
 * Parses the SSO server's reply body into a map, one key:value pair per line, logging each key to
 * Android's debug log.
 */
package bingo.sso.client.android.utils;

import android.util.Log;

import bingo.sso.client.android.SingleSignOnException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * OpenIdUtils 工具类
 * 
 *
 */
public class OpenIdUtils {

	/**
	 * 解析认证服务器返回的结果，每行格式为 key:value
	 */
	public static Map parseResult(InputStream content){
		try {
			Map map = new HashMap();
			String line;
			InputStreamReader isr = new InputStreamReader(content, "UTF-8");			
			BufferedReader reader = new BufferedReader(isr);
			while(null != (line = reader.readLine())){
				line = line.trim();
				// Split at the first colon, so "error:a:b" gives value "a:b"; lines without a
				// colon are skipped, and a repeated key keeps its last value.
				int index = line.indexOf(':');		// key和value通过':'分割
				if(index != -1){
					String key = line.substring(0, index);
					String value = line.substring(index + 1);
					Log.d("ssoauth", "key: "+key);
					map.put(key,value);
				}
			}
			return map;
		} catch (IOException e) {
			throw new SingleSignOnException(e);
		}
	}
}
