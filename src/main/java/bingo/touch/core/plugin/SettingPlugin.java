/*
 * Stores and reads key-value settings in Android SharedPreferences through get, set, load, clear
 * and remove actions. Each action uses the app's default preferences unless the request names a
 * preference file, at a position that depends on the action: index 2 for get and set, 0 for load,
 * 1 for remove; clear takes no file name. Results are sent as strings, booleans or a JSON object,
 * and JSON errors are answered with a JSON_EXCEPTION status instead of being thrown.
 */
package bingo.touch.core.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储插件
 * 
 */
public class SettingPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data,
            CallbackContext callbackContext) throws JSONException {

        // Every result, including a failed commit, uses OK; a failed write shows only as a false
        // payload.
        PluginResult.Status status = PluginResult.Status.OK;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cordova.getActivity());
        try {
            if (action.equals("get")) {
                // 获取属性
                if (!data.isNull(2)) {
                    prefs = cordova.getActivity().getSharedPreferences(
                            data.getString(2),
                            Context.MODE_PRIVATE);
                }
                String key = data.getString(0);
                if (prefs.contains(key)) {
                    Map<String, ?> val = prefs.getAll();
                    // Stored values are returned via toString, so a stored boolean true comes back
                    // as "true" and a number as its decimal text.
                    callbackContext.success(val.get(key).toString());
                } else {
                    // When the key is absent, the second argument is returned as the default
                    // value.
                    callbackContext.success(data.getString(1));
                }
            } else if (action.equals("set")) {
                // 设置属性
                if (!data.isNull(2)) {
                    prefs = cordova.getActivity().getSharedPreferences(
                            data.getString(2),
                            Context.MODE_PRIVATE);
                }
                String key = data.getString(0);
                String val = data.getString(1);
                SharedPreferences.Editor editor = prefs.edit();
                // The text "true" or "false" in any letter case is stored as a boolean, so "TRUE"
                // becomes true; every other value, "1" included, is stored as a string.
                if ("true".equals(val.toLowerCase()) || "false".equals(val.toLowerCase())) {
                    editor.putBoolean(key, Boolean.parseBoolean(val));
                } else {
                    editor.putString(key, val);
                }
                // The payload is commit's result: true when the change was written to storage.
                callbackContext.sendPluginResult(new PluginResult(status,
                        editor.commit()));
            } else if (action.equals("load")) {
                // 加载属性
                if (!data.isNull(0)) {
                    prefs = cordova.getActivity().getSharedPreferences(
                            data.getString(0),
                            Context.MODE_PRIVATE);
                }

                JSONObject jsonObject = new JSONObject();
                Map<String, ?> val = prefs.getAll();
                // Every value is converted to text, so the object the script receives holds only
                // strings, stored booleans included.
                for (Map.Entry<String, ?> entry : val.entrySet()) {
                    jsonObject.put(entry.getKey().toString(), entry.getValue()
                            .toString());
                }

                callbackContext.sendPluginResult(new PluginResult(status,
                        jsonObject));
            } else if (action.equals("clear")) {
                // 清除属性
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                callbackContext.sendPluginResult(new PluginResult(status,
                        editor.commit()));
            } else if (action.equals("remove")) {
                String key = data.getString(0);
                if (!data.isNull(1)) {
                    prefs = cordova.getActivity().getSharedPreferences(
                            data.getString(1),
                            Context.MODE_PRIVATE);
                }

                // Removing a key that does not exist answers false without touching the file.
                if (prefs.contains(key)) {
                    // 删除属性
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(key);
                    editor.commit();
                    callbackContext.sendPluginResult(new PluginResult(status,
                            editor.commit()));
                } else {
                    callbackContext.sendPluginResult(new PluginResult(status,
                            false));
                }
            } else {
                // Returning false tells Cordova the action is not handled here.
                return false;
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(
                    PluginResult.Status.JSON_EXCEPTION, e.toString()));
        }
        return true;
    }

}
