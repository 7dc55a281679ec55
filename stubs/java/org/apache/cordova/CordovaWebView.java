// Stand-in for Cordova 2.x (not served by any registry): a WebView whose pages reach the native
// plugins through the "_cordovaNative" JavaScript interface (stubs/www/cordova.js is the page
// side), and which tells the activity when a page starts, finishes or fails.
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CordovaWebView extends WebView {
    public PluginManager pluginManager;

    private final CordovaInterface cordova;
    private CordovaChromeClient chromeClient;
    private boolean backButtonBound;
    private final Set<Integer> boundKeyCodes = new HashSet<Integer>();

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cordova = (CordovaInterface) context;
        pluginManager = new PluginManager(this, cordova);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new CordovaWebViewClient());
        addJavascriptInterface(new NativeBridge(), "_cordovaNative");
    }

    /** What the page script calls; see stubs/www/cordova.js. */
    public class NativeBridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
        }
    }

    private class CordovaWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            cordova.onMessage("onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            cordova.onMessage("onPageFinished", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("description", description);
                data.put("url", failingUrl);
            } catch (JSONException e) {
                return;
            }
            cordova.onMessage("onReceivedError", data);
        }
    }

    /** Loads on the UI thread; a javascript: URL is run in the current page. */
    @Override
    public void loadUrl(final String url) {
        // A javascript: URL is run through evaluateJavascript here, whereas Cordova 2.x hands it
        // straight to WebView.loadUrl.
        if (url.startsWith("javascript:")) {
            sendJavascript(url.substring("javascript:".length()));
            return;
        }
        // No load timeout is kept here, unlike Cordova 2.x, which reports a timeout error when a
        // page takes too long to finish.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CordovaWebView.super.loadUrl(url);
            }
        });
    }

    /** Runs a statement in the page, from any thread. */
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                evaluateJavascript(statement, null);
            }
        });
    }

    public void showWebPage(String url, boolean openExternal, boolean clearHistory,
            HashMap<String, Object> params) {
        if (clearHistory) {
            clearHistory();
        }
        if (!openExternal && (url.startsWith("file://") || Config.isUrlWhiteListed(url))) {
            loadUrl(url);
        } else {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void postMessage(String id, Object data) {
        cordova.onMessage(id, data);
    }

    /**
     * Plugins are not told of the pause here, unlike Cordova 2.x, whose handlePause also passes it
     * to the plugin manager.
     */
    public void handlePause(boolean keepRunning) {
        sendJavascript("cordova.fireDocumentEvent('pause');");
        if (!keepRunning) {
            pauseTimers();
        }
    }

    /**
     * Here the plugins are not told of the resume, and the timers resume whatever keepRunning
     * says, unlike Cordova 2.x, which also passes the resume to the plugin manager.
     */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        sendJavascript("cordova.fireDocumentEvent('resume');");
        resumeTimers();
    }

    public void handleDestroy() {
        pluginManager.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    public boolean isCustomViewShowing() {
        return chromeClient != null && chromeClient.isCustomViewShowing();
    }

    /** While bound, the Back key goes to the page as a "backbutton" event. */
    public void bindButton(boolean override) {
        backButtonBound = override;
    }

    /** While bound, the key goes to the page ("menubutton", "searchbutton", "backbutton"). */
    public void bindButton(int keyCode, boolean keyDown, boolean override) {
        if (override) {
            boundKeyCodes.add(keyCode);
        } else {
            boundKeyCodes.remove(keyCode);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isCustomViewShowing()) {
            chromeClient.onHideCustomView();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && backButtonBound || boundKeyCodes.contains(keyCode)) {
            String name = keyCode == KeyEvent.KEYCODE_BACK ? "backbutton"
                    : keyCode == KeyEvent.KEYCODE_MENU ? "menubutton" : "searchbutton";
            sendJavascript("cordova.fireDocumentEvent('" + name + "');");
            return true;
        }
        // Here an unbound Back key goes to WebView's own onKeyUp, which does not step back through
        // the page history. Cordova 2.x instead goes back a page, or finishes the activity when
        // there is no history.
        return super.onKeyUp(keyCode, event);
    }

    public void setWebChromeClient(CordovaChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    public CordovaChromeClient getWebChromeClient() {
        return chromeClient;
    }
}
