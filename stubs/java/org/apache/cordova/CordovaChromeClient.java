// Stand-in for Cordova 2.x (not served by any registry): the WebView's chrome client; a page's
// file input starts a chooser whose result the activity answers for request code 5173.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;

/**
 * Overrides neither onJsPrompt nor onJsAlert, so page prompts and alerts get WebChromeClient's
 * default handling. Cordova 2.x, by contrast, shows alerts as dialogs and carries plugin calls
 * through prompts; here, calls come only through CordovaWebView's _cordovaNative interface.
 */
public class CordovaChromeClient extends WebChromeClient {
    public static final int FILECHOOSER_RESULTCODE = 5173;

    private final CordovaInterface cordova;
    private final CordovaWebView appView;
    private ValueCallback<Uri> uploadMessage;
    private View customView;
    private CustomViewCallback customViewCallback;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        cordova.getActivity().startActivityForResult(Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
            }
        }, types == null || types.length == 0 ? null : types[0], null);
        return true;
    }

    public ValueCallback<Uri> getValueCallback() {
        return uploadMessage;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) appView.getParent()).addView(view);
        appView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) appView.getParent()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        appView.setVisibility(View.VISIBLE);
    }

    boolean isCustomViewShowing() {
        return customView != null;
    }
}
