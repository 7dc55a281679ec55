/*
 * Starts MainActivity in a new task when the device reports boot completed, and logs at the start
 * and end of every broadcast it receives.
 */
package bingo.touch.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoBootReceiver extends BroadcastReceiver {
	
    String TAG = "AutoBootReceiver";
	String bootAction = "android.intent.action.BOOT_COMPLETED";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	 
    	Log.i(TAG, "Auto boot start");
    	if (intent.getAction().equals(bootAction)) {
    		 
    		Intent myService = new Intent(context, MainActivity.class);
    		// A receiver's context is not an activity, so starting an activity from it needs this
    		// flag.
    		myService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    		
    		context.startActivity(myService);
    	}
    	 
    	Log.i(TAG, "Finish boot");
    }
}
