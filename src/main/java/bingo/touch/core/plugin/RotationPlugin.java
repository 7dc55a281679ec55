package bingo.touch.core.plugin;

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
                // 0, 1 and 2 are the ActivityInfo values for landscape, portrait and user. Any
                // other string leaves the orientation unchanged.
                activity.setRequestedOrientation(0);
            }else if(r.equals("portrait")){  
                activity.setRequestedOrientation(1);
            }else if(r.equals("user")){    
                activity.setRequestedOrientation(2);
            }
        }
        // This returns true for every action, including unknown ones.
        return true;
    }
}
