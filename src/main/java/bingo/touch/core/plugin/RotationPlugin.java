/*
 * Sets the host activity's screen orientation from a "setRotation" call whose first argument is
 * "landscape", "portrait" or "user". Every action returns true, recognised or not, and no callback
 * result is ever sent.
 */
package bingo.touch.core.plugin;

import android.content.pm.ActivityInfo;

import bingo.touch.core.MainActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>屏幕方向控制</p>
 *
 */
public class RotationPlugin extends CordovaPlugin {
    private MainActivity activity;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        activity = (MainActivity)this.cordova.getActivity();
        if(action.equals("setRotation")){  
            String r = data.getString(0);
            if(r.equals("landscape")){  
                // Any other string leaves the orientation unchanged.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(r.equals("portrait")){  
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(r.equals("user")){    
                // "user" hands the orientation back to the user's own rotation preference.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
        return true;
    }
}
