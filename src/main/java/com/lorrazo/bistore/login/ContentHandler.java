/*
 * Turns an HTTP response body into a Result. getRusult reads the stream line by line into one
 * string, then getParseResult maps the JSON fields onto Result and UserInfo. Read and parse errors
 * are printed and never thrown; a parse failure yields null.
 */
package com.lorrazo.bistore.login;

import com.lorrazo.bistore.data.Result;
import com.lorrazo.bistore.data.UserInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ContentHandler {
	
	/**
	 * 获取请求结果
	 * @param inputStream
	 * @return
	 */
	public static Result getRusult (InputStream inputStream){
		StringBuffer sb= new StringBuffer();  
	    String content=null;  
	    try {  
	        InputStreamReader inputStreamReader=new InputStreamReader(inputStream);  
	        BufferedReader reader=new BufferedReader(inputStreamReader);  
	        String line=null;  
	        // Line breaks are dropped, which does not affect JSON; on a read error, whatever was
	        // read so far is still parsed.
	        while((line=reader.readLine())!=null){  
	            sb.append(line);  
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    if(sb!=null){  
	        content=sb.toString();  
	    }  		
		return getParseResult(content);
	}
	
	/**
	 * 解析json文件获取Result
	 * @param strResult
	 * @return
	 */
	private static Result getParseResult (String strResult){
		if(strResult != null){   
            try {  
            	Result result = null;
                JSONObject dataJson = new JSONObject(strResult);  
                result = new Result();
                // The opt getters give defaults (empty string, 0, false) for missing keys instead
                // of throwing.
                result.resultMsg = dataJson.optString("resultMsg");
                result.validityTime = dataJson.optInt("validityTime");
                result.resultCode = dataJson.optInt("resultCode");
                
                JSONObject tempJson = dataJson.optJSONObject("userInfo");
                // UserInfo is always created, so callers get a non-null object whose fields stay
                // null when the reply has no userInfo.
                result.userInfo = new UserInfo();
                if(tempJson != null){
	                result.userInfo.username = tempJson.optString("username");
	                result.userInfo.loginTime = tempJson.optString("loginTime");
	                result.userInfo.realName = tempJson.optString("realName");
	                result.userInfo.dept = tempJson.optString("dept");
	                result.userInfo.mstrid = tempJson.optString("mstrid");
                }
                           
                result.authResult = dataJson.optBoolean("authResult");
                return result;
            } catch (Exception e) {  
            	e.printStackTrace();
            }  
		} 
		return null;  
	}
}
