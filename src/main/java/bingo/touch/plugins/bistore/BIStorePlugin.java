/*
 * Handles the "login" and "logout" actions that JavaScript sends through the Cordova bridge, and
 * answers each on the given callback. Login reads five string fields from the first argument
 * object. It stores a client configured with address, appId and appSecret in the bisClient field,
 * then signs in with the username, password and the device's ANDROID_ID. Logout reuses that stored
 * client, so it depends on an earlier login. Both paths turn the client's Result into a JSON
 * string on success, or report the exception message as an error.
 */
package bingo.touch.plugins.bistore;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lorrazo.bistore.data.Result;
import com.lorrazo.bistore.data.UserInfo;
import com.lorrazo.bistore.login.BISClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bistore(登录管理)的登录、登出插件
 */
public class BIStorePlugin extends CordovaPlugin {
    String TAG = "BIStorePlugin";
    /**
     * Shared between actions: null until a login call passes validation, replaced by each later
     * valid login, and read by logout.
     */
    BISClient bisClient;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        if (action.equals("login")) {
            // Throws JSONException when args is empty or its first element is not an object;
            // execute lets it propagate to the bridge.
            JSONObject obj = args.getJSONObject(0);
            // A missing key yields "", so any absent or empty field sends the call to the "invalid
            // parameters." error branch.
            String address = obj.optString("address", "");
            String appId = obj.optString("appId", "");
            String appSecret = obj.optString("appSecret", "");
            String username = obj.optString("username", "");
            String password = obj.optString("password", "");
            if (obj.length() > 0 && !address.isEmpty() && !appId.isEmpty() && !appSecret.isEmpty()
                    && !username.isEmpty() && !password.isEmpty()) {
                try {
                    BISClient bis = new BISClient();
                    bis.setAddress(address);//地址
                    bis.setAppID(appId);//AppID
                    bis.setAppSecret(appSecret);//AppSecret
                    // The field is replaced only when all three setters return normally; if one
                    // throws, the previously stored client stays and login still runs.
                    this.bisClient = bis;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                login(callbackContext, username, password);
            } else {
                callbackContext.error("invalid parameters.");
            }
        } else if (action.equals("logout")) {
            // Logout before any successful parameter check answers success with a not-logged-in
            // message, not an error.
            if (null == this.bisClient) {
                callbackContext.success("尚未登录");
            } else {
                logout(callbackContext);
            }
        } else {
            // An unknown action returns false, so the bridge answers it with "Invalid action".
            return false;
        }
        // Every handled action has already answered its callback on this thread before true is
        // returned.
        return true;
    }

    /**
     * 获取标识码，失败时返回空字符串
     */
    private String getUidString() {
        // An empty string signals failure; callers test with TextUtils.isEmpty, which also treats
        // a null lookup result as failure.
        String uidString = "";

        try {
            uidString = Settings.Secure.getString(
                    cordova.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uidString;
    }

    /**
     * 登录
     */
    private void login(CallbackContext callbackContext, String username, String password) {
        Result result = null;
        String uidString = getUidString();
        // Without a device id the client is never contacted.
        if (TextUtils.isEmpty(uidString)) {
            callbackContext.error("login error:fail to get the uid.");
        } else {
            try {
                result = this.bisClient.login(username, password, uidString);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
                // Returning here keeps a success callback from following the error on the same
                // context.
                return;
            }
            callbackContext.success(constructBISResponse(result));
        }
    }

    /**
     * 登出
     */
    private void logout(CallbackContext callbackContext) {
        Result result = null;
        String uidString = getUidString();
        if (TextUtils.isEmpty(uidString)) {
            callbackContext.error("logout error:fail to get the uid.");
        } else {
            try {
                result = this.bisClient.logout(uidString);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
                return;
            }
            callbackContext.success(constructBISResponse(result));
        }
    }

    /**
     * Produces a JSON string with resultMsg, validityTime, resultCode, authResult and userInfo.
     * userInfo is a nested object of five user fields, or null when the result carries none.
     * Returns null, after logging, when result is null.
     */
    private String constructBISResponse(Result result) {
        String resultString = null;
        UserInfo userInfo = null;
        JSONObject userInfoJson = null;
        if (null == result) {
            Log.e(TAG, "error when constructBISResponse, result is null!");
        } else {
            userInfo = result.userInfo;
            if (userInfo != null) {
                Map<String, Object> userInfoMap = new HashMap<String, Object>();
                userInfoMap.put("username", userInfo.username);
                userInfoMap.put("loginTime", userInfo.loginTime);
                userInfoMap.put("realName", userInfo.realName);
                userInfoMap.put("dept", userInfo.dept);
                userInfoMap.put("mstrid", userInfo.mstrid);
                userInfoJson = new JSONObject(userInfoMap);
            }
            // Keys go into a HashMap, so their order in the output string is not fixed; readers
            // should look fields up by name.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("resultMsg", result.resultMsg);
            map.put("validityTime", result.validityTime);
            map.put("resultCode", result.resultCode);
            map.put("authResult", result.authResult);
            map.put("userInfo", userInfoJson);
            resultString = new JSONObject(map).toString();
        }
        return resultString;
    }
}
