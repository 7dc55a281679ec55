/*
 * Exposes Android SharedPreferences to the web layer as named string maps. Every call passes the
 * preferences file name first, and execute reopens that file into sp each time. set, get, remove
 * and clear then edit or read single keys, while readKeys, readValues and readAll dump the whole
 * file.
 */
package bingo.touch.core.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生文件相关插件：HashMap
 * 方法： set，get，remove，clear，readKeys，readValues，readAll
 *
 */
public class HashMapFilePlugin extends CordovaPlugin {

	SharedPreferences sp;
	SharedPreferences.Editor edit;
	Context cx;
	String TAG = "HashMapFilePlugin";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		cx = this.cordova.getActivity();
		//第一个参数固定要是文件名
		String fileName = args.getString(0);
		// MODE_PRIVATE keeps each named file readable only by this app; the same name in later
		// calls reaches the same data.
		sp = cx.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		//保存
		if(action.equals("set")){
			String key = args.getString(1);
			String value = args.getString(2);
			edit = sp.edit();
			edit.putString(key, value);
			// commit writes synchronously before success is sent, so a following get sees the
			// value.
			edit.commit();
			Log.i(TAG,"key:"+key+",value:"+value);
			callbackContext.success();
		}
		//读取
		else if(action.equals("get")){

			JSONArray keys = args.getJSONArray(1);
			JSONArray result = new JSONArray();
			// The result stays aligned with the requested keys: asking for ["a","b"] when only a
			// is stored gives [valueOfA, null].
			for(int i=0; i< keys.length();i++){
				String key = keys.getString(i);
				if(sp.contains(key)){
					String value = sp.getString(key, "");
					result.put(value);
	
				} else {
					result.put(JSONObject.NULL);
				}
			
			}
			callbackContext.success(result);
		}else if(action.equals("remove")){
			JSONArray keys = args.getJSONArray(1);
            edit = sp.edit();
            for(int i=0; i< keys.length();i++){
                String key = keys.getString(i);
                // Keys that are not stored are skipped, and all removals land in one commit.
                if(sp.contains(key)){
                    edit.remove(key);
                }    
            }
            edit.commit();
            callbackContext.success();
        }else if(action.equals("clear")){
             edit = sp.edit();
             edit.clear();
             edit.commit();
             callbackContext.success();
		}else if(action.equals("readKeys")){
            // Key order comes from the Map that getAll returns and is unspecified; use readAll
            // when keys and values must stay paired.
            Map allContent = sp.getAll();
            Iterator it = allContent.keySet().iterator();
            JSONArray result = new JSONArray();
            while (it.hasNext()){
                String key = (String)it.next();
                result.put(key);
            }
            callbackContext.success(result);
        }else if(action.equals("readValues")){
            Map allContent = sp.getAll();
            Iterator it = allContent.keySet().iterator();
            JSONArray result = new JSONArray();
            while (it.hasNext()){
                String key = (String)it.next();
                String value = sp.getString(key, "");
                result.put(value);
            }
            callbackContext.success(result);
        }else if(action.equals("readAll")){
            Map allContent = sp.getAll();
            Iterator it = allContent.keySet().iterator();
            JSONObject result = new JSONObject();
            while (it.hasNext()){
                String key = (String)it.next();
                String value = sp.getString(key, "");
                result.put(key, value);
            }
            callbackContext.success(result);
        }
		// Unknown actions also return true, and no callback is sent.
		return true;
	}

}
