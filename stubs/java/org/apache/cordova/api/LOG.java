// Stand-in for Cordova 2.x (not served by any registry): log lines through android.util.Log.
package org.apache.cordova.api;

import android.util.Log;

/**
 * Logs always; Cordova's LOG filters by its log level.
 */
public class LOG {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }
}
