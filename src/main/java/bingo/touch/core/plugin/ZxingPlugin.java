/*
 * Opens the barcode scanning activity for a "scan" call and returns the scanned text to the
 * script. execute keeps the callback in a field and registers this plugin for activity results;
 * onActivityResult then matches REQUEST_CODE and answers success with the text, or an error when
 * it is empty.
 */
package bingo.touch.core.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.google.zxing.CaptureActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ZxingPlugin extends CordovaPlugin {

	CallbackContext callbackContext;
	/**
	 * Tells this plugin's scan result apart from other activity results delivered to the same
	 * activity.
	 */
	public static final int REQUEST_CODE = 195543262;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		this.callbackContext = callbackContext;

		if (action.equals("scan")) {
			// 启动扫描界面
			try {

			    Intent intent = new Intent(this.cordova.getActivity(), CaptureActivity.class);
			    // Registered before the activity starts so Cordova routes the result back to this
			    // plugin's onActivityResult.
			    this.cordova.setActivityResultCallback(this);
				this.cordova.getActivity()
						.startActivityForResult(intent, REQUEST_CODE);

			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
		}

		return true;
	}
	@Override
	@SuppressLint("NewApi")     
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A cancelled scan or any other result code sends nothing to the callback.
            if (resultCode == Activity.RESULT_OK) {
                // 返回扫描内容
                String scanResult = data.getStringExtra("result");
                if(!scanResult.isEmpty()){
                	callbackContext.success(scanResult);
                }else{
                	callbackContext.error("抱歉,什么都没扫描到!");
                }
            }
        }
    }

}
