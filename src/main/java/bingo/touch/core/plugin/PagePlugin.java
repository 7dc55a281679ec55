/*
 * Exposes page navigation of the host MainActivity to scripts: opening a page, reading the current
 * page's parameters, going back, clearing history, refreshing and reporting the current URL.
 * loadUrl throttles calls with a timestamp kept in the activity's runtime variables, resolves
 * relative targets against the caller's page, appends a slideType query parameter, optionally
 * shows a spinner, records the URL with its params in the activity's history and loads it into the
 * next web view from the webview manager. Back and refresh run their work on the UI thread.
 */
package bingo.touch.core.plugin;

import android.util.Log;

import bingo.touch.core.MainActivity;
import bingo.touch.core.utils.URLUtils;

import java.util.Date;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePlugin extends CordovaPlugin {

    private static String TAG = "PagePlugin";
    /**
     * Key under which loadUrl keeps the time of the last accepted navigation in the activity's
     * runtime variables.
     */
    private static String LAST_LOAD_URL_TIME = "lastLoadUrltime";
    private MainActivity activity;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        activity = (MainActivity)cordova.getActivity();

        if (action.equalsIgnoreCase("loadUrl")){
            loadUrl(activity, args);
        } else if (action.equalsIgnoreCase("getPageParams")){
            String params = activity.getCurrentPageParams();
            callbackContext.success(params.equals("{}")?null:params); //传入的参数map为空的时候返回null，否则返回字符串表示的map
        } else if (action.equalsIgnoreCase("canBack")){
            callbackContext.success(String.valueOf(activity.canBack()));
        } else if (action.equalsIgnoreCase("back")){
            back(activity, callbackContext, args);
        } else if (action.equalsIgnoreCase("clearHistory")){
        	activity.clearHistory();
        } else if (action.equalsIgnoreCase("refresh")) {
        	refresh(activity);
        } else if (action.equalsIgnoreCase("getCurrentUri")) {
            callbackContext.success(this.webView.getUrl());
        } else{
            // Returning false tells Cordova the action is not handled by this plugin.
            return false; //无法处理
        }
        return true;
    }

    /**
     * 引入一个跳转去重的机制
     * @param mainActivity
     * @param args
     */
    private void loadUrl(final MainActivity mainActivity, JSONArray args){
        try {
            // Defaults to 0 when no navigation has happened yet, so the first call always passes
            // the 700 ms check.
            long lastLoadTime = (Long)mainActivity.getRuntimeVariable(LAST_LOAD_URL_TIME, 0L);

            Date current = new Date();
            long currentTime = current.getTime();
            long duration = currentTime - lastLoadTime;
            // A call arriving within 700 ms of the last accepted one is dropped with no load and
            // no callback; a second tap 300 ms after the first logs 300 and returns. Only accepted
            // calls update the timestamp, so the window counts from the last navigation that went
            // through.
            if (duration < 700) {
                Log.i(TAG, "load url internal is " + duration);
                return;
            } else {
                mainActivity.setRuntimeVariable(LAST_LOAD_URL_TIME, currentTime);
            }
            JSONObject jsonValues = args.getJSONObject(0);
            String toUrl = jsonValues.getString("url");
            if (!toUrl.startsWith("http://") &&
                !toUrl.startsWith("https://") &&
                !toUrl.startsWith("file://") &&
                !toUrl.startsWith("/") &&
                jsonValues.has("selfUrl")) {
                String selfUrl = jsonValues.getString("selfUrl");
                int lastSlashIndex = selfUrl.lastIndexOf("/");
                toUrl = selfUrl.substring(0, lastSlashIndex) + "/" + toUrl;
            }
            // The request's slideType wins, then the activity's pageSlideType property, then
            // "left"; the value is appended right after the "slideType=" prefix.
            toUrl = URLUtils.appendQueryStringToUrl(new StringBuilder().append(toUrl), "slideType=")
                .append(jsonValues.optString("slideType", mainActivity.getStringProperty("pageSlideType", "left")))
                .toString();
            // Defaults come from activity properties, and a progress object in the request can
            // override show, title and message one by one.
            boolean show = mainActivity.getBooleanProperty("showPageLoadProgress", true);
            String title = mainActivity.getStringProperty("loadingDialogTitle", "页面加载");
            String message = mainActivity.getStringProperty("loadingPageDialog", "正在努力加载中...");
            if (jsonValues.has("progress")) {
                JSONObject progress = jsonValues.getJSONObject("progress");
                show = progress.optBoolean("show", show);
                title = progress.optString("title", title);
                message = progress.optString("message", message);
            }
            if (show){
                final String progressTitle = title;
                final String progressContent = message;
                // The spinner is a UI widget, so it is started on the main thread rather than the
                // thread running execute.
                mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        mainActivity.spinnerStart(progressTitle, progressContent);
                    }
                });
            }

            // Params default to the empty map "{}", which getPageParams later reports to the
            // script as null.
            String params = jsonValues.has("params") ? jsonValues.getString("params") : "{}";
            String realUrl = URLUtils.getRealUrl(mainActivity, toUrl);

            mainActivity.pushUrlHistory(realUrl, params);
            // The page is loaded into the web view returned by getNext, not the one currently
            // shown.
            mainActivity.webviewManager.getNext().loadUrl(realUrl);
        } catch (JSONException e) {
            // A malformed request is only logged; the script receives no error callback.
            Log.e(TAG, "Parse loadUrl's params error." + e);
        }
    }

    private void back(final MainActivity mainActivity, final CallbackContext callbackContext,
            JSONArray args) throws JSONException {
        // "true" in any letter case passes true to back, the literal text "null" passes null, and
        // any other text passes false.
        String showStr = args.getString(0);
        final Boolean show = ("null".equals(showStr) || showStr == null) ? null : "true"
                .equalsIgnoreCase(showStr);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // back's result reaches the script as the string "true" or "false".
                callbackContext.success(String.valueOf(mainActivity.back(show)));
            }
        });
    }
    
    private void refresh(final MainActivity mainActivity) {
    	mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // A URL that already carries refresh=true is reloaded unchanged; otherwise
                // refresh=true is appended, so repeated refreshes do not keep adding the
                // parameter.
                String realUrl = "true".equalsIgnoreCase(URLUtils.getQueryStringValueByName(PagePlugin.this.webView.getUrl(), "refresh"))
                    ? PagePlugin.this.webView.getUrl()
                    : URLUtils.appendQueryStringToUrl(PagePlugin.this.webView.getUrl(), "refresh=true");
                mainActivity.loadUrl(realUrl);
			}
		});
    }
}
