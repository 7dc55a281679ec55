// Stand-in for Cordova 2.x (not served by any registry): creates each plugin registered in
// config.xml once per web view and routes the page's calls to its execute.
package org.apache.cordova;

import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Only destroy and new-intent events reach plugins here, while Cordova's PluginManager also
 * forwards pause, resume and reset.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
    }

    /** The plugin registered under a service name (or its class name), created on first use. */
    public synchronized CordovaPlugin getPlugin(String service) {
        String className = Config.getPluginClass(service);
        if (className == null) {
            service = Config.getPluginService(service);
            className = Config.getPluginClass(service);
        }
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                LOG.d(TAG, "Plugin " + className + " could not be created: " + e);
                return null;
            }
            plugin.id = service;
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            // An unknown service gets ERROR with text here, where Cordova answers with the
            // CLASS_NOT_FOUND_EXCEPTION status.
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            // As in Cordova 2.x, a page callback that has had its answer takes no "Invalid action".
            if (!plugin.execute(action, new JSONArray(arguments), callbackContext)
                    && !callbackContext.isFinished()) {
                // Cordova answers an unknown action with the INVALID_ACTION status instead of
                // ERROR with text.
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }

    synchronized void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }
}
