/*
 * Robolectric shadow for WebView that appends every script given to evaluateJavascript to one
 * static list, then lets ShadowWebView handle it as usual. The list is shared by all web views and
 * tests; Page clears it on launch and reads replies from it.
 */
package bingo.touch.testing;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every script a web view is asked to run, where ShadowWebView keeps only the last. */
@Implements(WebView.class)
public class ScriptRecordingWebView extends ShadowWebView {
    public static final List<String> SCRIPTS = new ArrayList<String>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, resultCallback);
    }
}
