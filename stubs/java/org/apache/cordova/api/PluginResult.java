// Stand-in for Cordova 2.x (not served by any registry): a plugin's answer to one page call.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    /**
     * Three statuses only; Cordova's also has NO_RESULT, INVALID_ACTION, CLASS_NOT_FOUND_EXCEPTION
     * and more.
     */
    public enum Status { OK, JSON_EXCEPTION, ERROR }

    private final Status status;
    /** The message as a JavaScript literal. */
    private final String message;

    PluginResult(Status status) {
        this.status = status;
        this.message = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, boolean message) {
        this.status = status;
        this.message = String.valueOf(message);
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
