/*
 * Application subclass that logs startup and passes the application context to the CrashHandler
 * singleton before any activity is created.
 */
package bingo.touch.core;

import android.app.Application;
import android.util.Log;

public class GlobalApplication extends Application{
    String TAG = "GlobalApplication";

    @Override  
    public void onCreate() {
        super.onCreate();
    	
        Log.i(TAG, "Application started.");
        
        // 注册Crash异常捕获 #
        CrashHandler crashHandler = CrashHandler.getInstance();  
  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  
    }
}
