/*
 * Tests page navigation in MainActivity by sending PagePlugin calls through the Page harness, with
 * ScriptRecordingWebView shadowing the web views under Robolectric. The tests report each finished
 * load themselves through finish. They then check which CordovaWebView is current, the size of
 * AccessHistores, the progress dialog and view visibility. loadUrl, back and the hardware back key
 * push or pop the history. State such as the lastLoadUrltime runtime variable carries from one
 * call to the next within a test, so the order of steps in each test matters.
 */
package bingo.touch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class NavigationTest {
    /**
     * The URL the launched activity loads first: the asset index page, with slideType=left added
     * to the query. StartTest shows that left comes from the pageSlideType setting.
     */
    private static final String START = "file:///android_asset/www/index.html?slideType=left";
    /**
     * What a relative "page2.html" with slideType up resolves to: the same asset www folder, with
     * the slide type added to the query.
     */
    private static final String PAGE2 = "file:///android_asset/www/page2.html?slideType=up";

    /** The page finishes loading, as the web view's client reports it. */
    private static void finish(CordovaWebView view) {
        // Reports the view's last loaded URL as finished. In the tests below, this is what hides
        // the spinner and starts the slide-in.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Launches the activity and finishes its start page, so each test begins with one history
     * entry and a visible first view.
     */
    private static Page startedPage() {
        Page page = Page.launch();
        finish(page.webView());
        return page;
    }

    @Test
    public void loadUrlOpensThePageInTheNextWebView() throws Exception {
        Page page = startedPage();
        CordovaWebView first = page.webView();
        assertEquals(View.VISIBLE, first.getVisibility());

        // Loading a page creates a new CordovaWebView rather than reusing the current one. params
        // goes in as a JSON string and getPageParams returns it unchanged further down.
        page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", "page2.html")
                .put("slideType", "up").put("params", "{\"id\":7}"));
        CordovaWebView second = page.webView();
        assertNotSame(first, second);
        assertEquals(PAGE2, shadowOf(second).getLastLoadedUrl());
        // There is one history entry per page shown: the start page plus page2.
        assertEquals(2, page.activity.AccessHistores.size());
        // The progress dialog stays up until the new page is reported finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a second call within 700 ms of the last accepted one is dropped
        page.activity.setRuntimeVariable("lastLoadUrltime", System.currentTimeMillis());
        // Because of the fresh timestamp this call is throttled, so the current view and the
        // history stay as they were.
        page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", "page3.html"));
        assertSame(second, page.webView());
        assertEquals(2, page.activity.AccessHistores.size());

        // Finishing the new page closes the dialog and starts the up slide-in on the incoming
        // view. The assert compares instances, so getPairAnimation must return the same cached
        // animation each time.
        finish(second);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertSame(AnimationManager.getPairAnimation(page.activity, AnimationType.up, false).getInAnimation(),
                second.getAnimation());
        // The old view only becomes GONE once queued main-looper work has run, which Page.idle
        // drains.
        Page.idle();
        assertEquals(View.GONE, first.getVisibility());

        // getPageParams answers the current page's params string and getCurrentUri its full URL
        // including slideType. canBack answers "true" because two entries exist.
        assertEquals("{\"id\":7}", page.success(page.exec("PagePlugin", "getPageParams")));
        assertEquals(PAGE2, page.success(page.exec("PagePlugin", "getCurrentUri")));
        assertEquals("true", page.success(page.exec("PagePlugin", "canBack")));
    }

    @Test
    public void backReturnsToThePreviousPage() throws Exception {
        Page page = startedPage();
        CordovaWebView first = page.webView();
        page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", "/page2.html").put("slideType", "up"));
        CordovaWebView second = page.webView();
        finish(second);

        // back with "null" answers "true" when it pops an entry and makes the earlier view current
        // again. It also restores that page's params; the start page had none, so the result is
        // JSONObject.NULL.
        assertEquals("true", page.success(page.exec("PagePlugin", "back", "null")));
        assertSame(first, page.webView());
        assertEquals(1, page.activity.AccessHistores.size());
        assertEquals(START, page.activity.AccessHistores.peek().getUrl());
        assertEquals(JSONObject.NULL, page.success(page.exec("PagePlugin", "getPageParams")));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());

        // With only the start page left, back answers "false".
        assertEquals("false", page.success(page.exec("PagePlugin", "back", "null")));

        // back to a view that has shown another page since reloads it behind config.xml's spinner
        for (String url : new String[] {"page2.html", "page3.html"}) {
            // Resetting lastLoadUrltime to 0 before each load keeps the throttle from dropping
            // these back-to-back calls.
            page.activity.setRuntimeVariable("lastLoadUrltime", 0L);
            page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", url));
            finish(page.webView());
        }
        // Two backs from page3 lead to the start page. The latest dialog is then still showing,
        // because a reload was started and no finish has been reported.
        page.exec("PagePlugin", "back", "null");
        page.exec("PagePlugin", "back", "null");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请稍候...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void tokenSetLaterOutlivesPageLoadsAndFinish() {
        // The launch intent carries t1 and setSSOToken replaces it with t2. Neither a later page
        // finish nor the activity's finish may bring t1 back under SSO_ACCESSTOKEN.
        Page page = Page.launch(Page.launcherIntent().putExtra("accessToken", "t1"));
        page.activity.setSSOToken("t2");
        CordovaWebView view = page.webView();
        shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/www/page2.html");
        page.activity.finish();
        assertEquals("t2", page.activity.getRuntimeVariable("SSO_ACCESSTOKEN", null));
    }

    @Test
    public void goingBackSlidesTheOtherWay() {
        Page page = Page.launch();
        // Going back with a type reuses the very same pair instance as the opposite forward type:
        // up backwards is down, right backwards is left. none has no pair, so the result is null.
        assertSame(AnimationManager.getPairAnimation(page.activity, AnimationType.down, false),
                AnimationManager.getPairAnimation(page.activity, AnimationType.up, true));
        assertSame(AnimationManager.getPairAnimation(page.activity, AnimationType.left, false),
                AnimationManager.getPairAnimation(page.activity, AnimationType.right, true));
        assertEquals(null, AnimationManager.getPairAnimation(page.activity, AnimationType.none, true));
    }

    @Test
    public void clearHistoryAndRefresh() throws Exception {
        Page page = startedPage();
        // clearHistory empties AccessHistores, including the current page's entry, so canBack
        // answers false.
        page.exec("PagePlugin", "clearHistory");
        assertEquals("false", page.success(page.exec("PagePlugin", "canBack")));
        assertTrue(page.activity.AccessHistores.isEmpty());

        // refresh reloads the current URL with refresh=true added. The second call yields the same
        // URL, so the flag is never added twice.
        page.exec("PagePlugin", "refresh");
        assertEquals(START + "&refresh=true", shadowOf(page.webView()).getLastLoadedUrl());
        page.exec("PagePlugin", "refresh");
        assertEquals(START + "&refresh=true", shadowOf(page.webView()).getLastLoadedUrl());
    }

    @Test
    public void hardwareBackKey() throws Exception {
        Page page = startedPage();
        CordovaWebView first = page.webView();
        page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", "page2.html"));
        finish(page.webView());

        // The back key pops the history like PagePlugin back does: the first view is current again
        // and one entry is left.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(first, page.webView());
        assertEquals(1, page.activity.AccessHistores.size());

        // The extra is added after launch, so isCancelBackKey is read when the key arrives.
        // onKeyDown then answers false and the history is untouched.
        Page cancelling = Page.launch();
        cancelling.activity.getIntent().putExtra("isCancelBackKey", true);
        assertFalse(cancelling.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, cancelling.activity.AccessHistores.size());
    }

    @Test
    public void activityMessages() throws Exception {
        Page page = startedPage();
        MainActivity activity = page.activity;

        // After hide, the splash dialog either does not exist yet or is hidden; show makes it
        // visible.
        activity.onMessage("splashscreen", "hide");
        assertFalse(activity.customSplashDialog != null && activity.customSplashDialog.isShowing());
        activity.onMessage("splashscreen", "show");
        assertTrue(activity.customSplashDialog.isShowing());

        // The spinner message "stop" closes the dialog that spinnerStart opened.
        activity.spinnerStart("", "loading");
        activity.onMessage("spinner", "stop");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reporting an error followed by a finish for an unreachable address makes the activity
        // load the asset error page into the same view, with slideType none. Finishing that load
        // makes the view visible.
        page.exec("PagePlugin", "loadUrl", new JSONObject().put("url", "http://127.0.0.1:1/x.html"));
        CordovaWebView view = page.webView();
        String failing = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", failing);
        shadowOf(view).getWebViewClient().onPageFinished(view, failing);
        assertEquals("file:///android_asset/www/error.html?slideType=none", shadowOf(view).getLastLoadedUrl());
        finish(view);
        assertEquals(View.VISIBLE, view.getVisibility());

        // The exit message ends the process through System.exit. A temporary SecurityManager turns
        // that into a SecurityException carrying the status, so the test can check for 0 and keep
        // running. Its empty checkPermission lets every other check pass, and finally puts the
        // previous manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onMessage("exit", null);
            fail("exit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
