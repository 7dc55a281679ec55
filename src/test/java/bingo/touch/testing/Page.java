/*
 * Drives the template activity in Robolectric tests as a page script would. launch empties the
 * shared script log, then builds and fully sets up the activity from a launcher intent. exec calls
 * a web view's _cordovaNative JavaScript interface and then runs the main looper so that queued
 * work finishes. answer, success and error read the reply back out of the scripts that
 * ScriptRecordingWebView logged, matched by the callback id exec returned. Because the log is
 * static, replies from an earlier launch are gone once launch runs again.
 */
package bingo.touch.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import bingo.touch.core.WebviewManager;
import bingo.touch.template.TemplateActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The app as the launcher starts it, and a page on its shown web view calling plugins through
 * the bridge as cordova.js does. Tests that use it run with
 * {@code @Config(shadows = ScriptRecordingWebView.class)}.
 */
public class Page {
    public final ActivityController<TemplateActivity> controller;
    public final TemplateActivity activity;
    /**
     * Numbers the calls made through this Page. With a fresh Page, exec to Camera and then to Geo
     * gives the ids Camera0 and Geo1.
     */
    private int nextCallbackId;

    private Page(ActivityController<TemplateActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), TemplateActivity.class.getName());
    }

    public static Page launch() {
        return launch(launcherIntent());
    }

    public static Page launch(Intent intent) {
        ScriptRecordingWebView.SCRIPTS.clear();
        // setup() takes the activity through create, start, post-create, resume and visible, so a
        // web view is shown before any call is made.
        return new Page(Robolectric.buildActivity(TemplateActivity.class, intent).setup());
    }

    /** The web view shown now. */
    public CordovaWebView webView() {
        // Looked up on every call rather than kept from launch, so it follows whichever web view
        // WebviewManager.in() gives at that moment.
        return WebviewManager.in();
    }

    /** The page's cordova.exec(service, action, args) on the shown web view; returns the callback id. */
    public String exec(String service, String action, Object... args) {
        // The varargs become a JSON array: exec("Geo", "get", "x", 2) sends the arguments text
        // ["x",2].
        return exec(webView(), service, action, new JSONArray(Arrays.asList(args)));
    }

    public String exec(WebView webView, String service, String action, JSONArray args) {
        String callbackId = service + (nextCallbackId++);
        // If the web view has no such interface, the cast of null passes and the call below fails
        // with a NullPointerException.
        CordovaWebView.NativeBridge bridge = (CordovaWebView.NativeBridge) shadowOf(webView)
                .getJavascriptInterface("_cordovaNative");
        bridge.exec(service, action, callbackId, args.toString());
        // Runs every task queued on the main looper, so that replies posted there are in the
        // script log before the caller reads it.
        idle();
        return callbackId;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last answer to a call, as [callbackId, ok, message]; null when none came. */
    public JSONArray answer(String callbackId) {
        // A reply looks like cordova.callbackFromNative("Camera1",true,...). Quoting the id and
        // requiring the comma keeps a reply to Camera10 from matching Camera1.
        String prefix = "cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + ",";
        // Searches from the newest script back, so when a callback is answered more than once, its
        // last reply is the one returned.
        for (int i = ScriptRecordingWebView.SCRIPTS.size() - 1; i >= 0; i--) {
            String script = ScriptRecordingWebView.SCRIPTS.get(i);
            if (script.startsWith(prefix)) {
                try {
                    // The text between the opening parenthesis and the last ");" is wrapped in
                    // brackets and parsed. For example, callbackFromNative("Geo1",true,{"lat":1});
                    // gives ["Geo1",true,{"lat":1}].
                    return new JSONArray("[" + script.substring("cordova.callbackFromNative(".length(),
                            script.lastIndexOf(");")) + "]");
                } catch (JSONException e) {
                    // A reply whose arguments are not valid JSON fails the test, with the whole
                    // script as the message.
                    throw new AssertionError(script, e);
                }
            }
        }
        return null;
    }

    /** The message of a successful answer. */
    public Object success(String callbackId) throws JSONException {
        JSONArray answer = answer(callbackId);
        assertNotNull("no answer to " + callbackId, answer);
        // Index 1 is the ok flag; success needs it true, and error (below) needs it false. Either
        // way, index 2 is the message returned.
        if (!answer.getBoolean(1)) {
            throw new AssertionError("error answer: " + answer);
        }
        return answer.get(2);
    }

    /** The message of an error answer. */
    public Object error(String callbackId) throws JSONException {
        JSONArray answer = answer(callbackId);
        assertNotNull("no answer to " + callbackId, answer);
        if (answer.getBoolean(1)) {
            throw new AssertionError("success answer: " + answer);
        }
        return answer.get(2);
    }
}
