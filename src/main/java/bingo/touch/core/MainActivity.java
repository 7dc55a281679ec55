/*
 * An Android activity that hosts a Cordova web app in a small pool of web views held by
 * webviewManager, and swaps between them with paired animations. onCreate reads launch extras as
 * configuration through the get*Property helpers, builds the root layout, pushes the start URL
 * onto the AccessHistores stack and loads it behind a splash dialog. The web layer reports page
 * events through onMessage, and onPageFinished calls switchActiveWebView, which animates
 * webviewManager.in() into view and webviewManager.out() out of it. Back navigation pops
 * AccessHistores and reloads the previous URL with inner-back=true, and that flag reaches
 * AnimationManager. Other code reads the runtime variables and current page params kept here.
 */
package bingo.touch.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import bingo.touch.core.utils.URLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements CordovaInterface {

    /**
     * Compared with the "fromPlat" intent extra. When they match, loading shows a progress dialog,
     * the splash appears only if startImage is set, the splash is removed one second after an
     * animated switch, and finish() always closes the activity.
     */
    public static String FROM_LINK = "COM.BINGO.LINK";

    /**
     * Static, so it is shared by every instance. It is passed to SplashDialog, and for link
     * launches it decides whether any splash is shown.
     */
    public static Bitmap startImage;
    public static String TAG = "MainActivity";
    /**
     * STARTING makes onResume skip forwarding the first resume after creation. EXITING makes
     * onPause return early.
     */
    private static int ACTIVITY_STARTING = 0;
    private static int ACTIVITY_RUNNING = 1;
    protected static int ACTIVITY_EXITING = 2;

    /**
     * Created in setupLayout. createWebView(int) adds each web view to it, and switchActiveWebView
     * posts the delayed splash removal on it.
     */
    protected ViewGroup root;

    protected boolean isFirstSwitchWebView = true;

    protected boolean isFirstLoadPage = true;

    /**
     * JSON text of the params for the page at the top of AccessHistores. pushUrlHistory sets it,
     * and the back paths restore it from the new top entry.
     */
    private String currentPageParams = "{}";

    /**
     * Plugin class name restored from saved state. onActivityResult uses it to find the plugin
     * again when the activity was recreated while a sub-activity ran.
     */
    private String initCallbackClass;

    /**
     * Handed to plugins through getThreadPool. A cached pool creates threads on demand and reuses
     * idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * The top entry is the current page. onCreate pushes the start URL, so size 1 means only the
     * start page remains.
     */
    public final Stack<AccessHistory> AccessHistores = new Stack<AccessHistory>();

    public ProgressDialog customProgress;

    public SplashDialog customSplashDialog;

    protected int activityState = 0; // 0=starting, 1=running, 2=exiting

    /**
     * The "fromPlat" intent extra, read first in onCreate because loadUrl, showSplashScreen and
     * finish branch on it.
     */
    private String fromPlat = null;

    /**
     * Plugin that receives the next onActivityResult. Its class name is saved in
     * onSaveInstanceState.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Value of keepRunning saved when a plugin started a sub-activity. onResume restores it.
     */
    protected boolean activityResultKeepRunning;
    /**
     * 0 is a fully transparent ARGB colour. It applies to both root and every web view.
     */
    private int backgroundColor = 0;
    protected int splashscreen = 0;
    /**
     * Milliseconds before the splash timer closes the splash. loadUrl(url, time) overwrites it.
     */
    protected int splashscreenTime = 3000;
    protected int loadUrlTimeoutValue = 20000;
    protected boolean keepRunning = true;
    /**
     * Set when onReceivedError arrives. The next switchActiveWebView call clears it and returns
     * without switching, so a failed page is not animated in.
     */
    private boolean findError = false;
    /**
     * Holds keys such as EXTRA_PARAMS, SSO_ACCESSTOKEN and caiyunInfo for other code to read.
     */
    public Map<String, Object> runtimeVariable = new HashMap<String, Object>();
    /**
     * Built here but initialised lazily by either loadUrl overload, with max_webview_count
     * (default 2).
     */
    public WebviewManager webviewManager = new WebviewManager();
    protected ProgressDialog spinnerDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before any loading because the splash and progress behaviour depend on it.
        this.fromPlat = intent.getStringExtra("fromPlat");

        // 从外部new intent 传进去的参数，彩云使用
        if (getIntent().getStringExtra("params") != null) {
            // The raw "params" extra is kept as a string under caiyunInfo for later lookup.
            setRuntimeVariable("caiyunInfo",
                    getIntent().getStringExtra("params"));
        }

        // Config must be ready before getStartUrl reads its start URL and whitelist.
        Config.init(this);

        LOG.d(TAG, "MainActivity.onCreate()");
        super.onCreate(savedInstanceState);

        // Only present after recreation; onSaveInstanceState wrote it.
        if (savedInstanceState != null) {
            initCallbackClass = savedInstanceState.getString("callbackClass");
        }

        // Window features must be requested before any content is added to the window.
        boolean display = getBooleanProperty("showTitle", false);
        if (!display) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Set fullscreen if requested
        boolean setFullscreen = getBooleanProperty("setFullscreen", false);

        // FORCE_NOT_FULLSCREEN keeps the status bar visible even if a theme asks for fullscreen.
        if (setFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // root must exist before web views are created and added to it.
        this.setupLayout();
        // Volume keys control the media volume
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 读取应用配置启动页
        setIntegerProperty("splashscreen", R.drawable.splash);

        // The first call also stores EXTRA_PARAMS and SSO_ACCESSTOKEN in runtimeVariable.
        String startUrl = getStartUrl();

        String pageSlideType = getStringProperty("pageSlideType", "left");
        // The start URL carries slideType, so its first onPageFinished passes the URL filter in
        // switchActiveWebView and is animated in.
        startUrl = URLUtils.appendQueryStringToUrl(startUrl, "slideType="
                + pageSlideType);

        // Seeds the history with the start page and the launch params, defaulting to "{}".
        pushUrlHistory(startUrl, getRuntimeVariable("EXTRA_PARAMS", "{}")
                .toString());

        // The splash time comes from the "splashscreenTime" extra, or 3000 ms when it is absent.
        this.loadUrl(startUrl, getIntegerProperty("splashscreenTime", 3000));

        // 更新地址保存到xml文件
        SharedPreferences sharedPreferences = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        // Stores upgradeUrl in the package-named private preferences. commit writes synchronously,
        // before onCreate returns.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("upgradeUrl", getStringProperty("upgradeUrl", ""));
        edit.commit();
    }

    /**
     * Returns the configured start URL unless a "startUrl" extra is allowed. It is called again
     * from switchActiveWebView and finish for comparison, and on those calls runtimeVariable
     * already has EXTRA_PARAMS, so only the URL is recomputed.
     */
    protected String getStartUrl() {
        String startUrl = Config.getStartUrl();
        String extraParams = "{}";

        JSONObject extraParamters = new JSONObject();
        Bundle bundle = getIntent().getExtras();
        if (bundle.getString("startUrl") != null) {
            String requestedUrl = bundle.get("startUrl").toString();
            if ((requestedUrl.startsWith("file:///android_asset/www/")
                    && !Uri.parse(requestedUrl).getPath().contains(".."))
                    || Config.isUrlWhiteListed(requestedUrl)) {
                startUrl = requestedUrl;
            }

            if (bundle.get("extraParams") != null) {
                // The extraParams extra must be a Map. Each entry is copied into a JSON object.
                Map<String, Object> params = (Map<String, Object>) bundle
                        .get("extraParams");

                // put throws JSONException for NaN or infinite numbers. The loop then stops, but
                // keys already copied stay in the result.
                try {
                    Set<String> keySet = params.keySet();
                    for (Iterator<String> iterator = keySet.iterator(); iterator
                            .hasNext();) {
                        String key = iterator.next();
                        extraParamters.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                extraParams = extraParamters.toString();
            }
        }

        // The launch extras are stored once; later calls only compare the start URL.
        if (!runtimeVariable.containsKey("EXTRA_PARAMS")) {
            setRuntimeVariable("EXTRA_PARAMS", extraParams);
            // Taken from the accessToken extra, so the value is null when that extra is absent.
            setRuntimeVariable("SSO_ACCESSTOKEN", bundle.getString("accessToken"));
        }
        return startUrl;
    }

    /**
     * Replaces the token that getStartUrl stored at launch.
     */
    public void setSSOToken(String accessToken) {
        setRuntimeVariable("SSO_ACCESSTOKEN", accessToken);
    }

    public void refreshAccessToken() {
    }

    /**
     * The keyboard-detecting layout gets the screen size and webviewManager. Its id is 100, and
     * web views use id+100 as theirs.
     */
    protected void setupLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        root = new RelativeLayoutSoftKeyboardDetect(this, screenWidth,
                screenHeight, webviewManager);
        root.setId(100);
        root.setBackgroundColor(this.backgroundColor);
        root.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Sets the root view as the content view of the MainActivity.
     */
    protected void setContentView() {
        super.setContentView(this.root);
    }

    /**
     * Loads into webviewManager.in(), the view already visible, with no splash. keepRunning is
     * re-read from its property on every call.
     */
    public void loadUrl(String url) {
        if (!this.webviewManager.isInit()) {
            this.webviewManager.init(this,
                    getIntegerProperty("max_webview_count", 2));

        }

        this.keepRunning = this.getBooleanProperty("keepRunning", true);
        webviewManager.in().loadUrl(url);
    }

    /**
     * Load the url into the webview.
     *
     * @param url
     */
    public void loadUrl(String url, int time) {
        // Loads into webviewManager.getNext() instead, so the switch on onPageFinished brings the
        // new page in. The splash is shown first.
        if (!this.webviewManager.isInit()) {
            this.webviewManager.init(this,
                    getIntegerProperty("max_webview_count", 2));
        }

        this.splashscreenTime = time;
        // Reads back the drawable that onCreate wrote into the extras.
        splashscreen = getIntegerProperty("splashscreen", 0);

        showSplashScreen(this.splashscreenTime);

        if (FROM_LINK.equals(fromPlat)) {
            // A link launch also shows a progress dialog. removeProgress, called from the splash
            // timer, closes it.
            showProgress("", "应用启动中....");
        }

        webviewManager.getNext().loadUrl(url);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void initWebView(CordovaWebView thisWebView) {
        thisWebView.setBackgroundColor(this.backgroundColor);
        thisWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        thisWebView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);

        // Each console message is passed to doConsoleMessage before the default Cordova handling.
        thisWebView.setWebChromeClient(new CordovaChromeClient(this, thisWebView) {

            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                int lineNumber = consoleMessage.lineNumber();
                String sourceId = consoleMessage.sourceId();
                doConsoleMessage(sourceId, lineNumber, message);

                return super.onConsoleMessage(consoleMessage);
            }
        });

        RelativeLayout.LayoutParams thisLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        thisWebView.setLayoutParams(thisLayout);

        // In debug mode the menu key is bound so pages receive it.
        if (getBooleanProperty("IsDebugMode", false)) {
            thisWebView.bindButton(KeyEvent.KEYCODE_MENU, true, true);
        }

        thisWebView.setHorizontalScrollBarEnabled(false);
        thisWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = thisWebView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);

        try {
            // The path is built from this app's package name. For package a.b it becomes
            // /data/data/a.b/app_database/.
            settings.setDatabasePath("/data/data/"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).packageName
                    + "/app_database/");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getDir with mode 0 (private) returns the app's "app_cache" directory and creates it if
        // needed.
        settings.setAppCachePath(this.getApplicationContext()
                .getDir("cache", 0).getPath());

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // In debug mode pages are always fetched fresh, not read from cache.
        if (getBooleanProperty("IsDebugMode", false)) {
            thisWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Disable zooming on web pages.
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // FAR renders at the lowest density setting.
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }

    /**
     * Only creates a hidden view with id id+100. Unlike the single-argument overload, it neither
     * adds the view to root nor configures it, so the caller must do both.
     */
    protected CordovaWebView createWebView(int id, boolean isTop) {
        CordovaWebView thisWebView = new CordovaWebView(MainActivity.this, null);
        thisWebView.setId(id + 100);
        thisWebView.setVisibility(View.GONE);
        return thisWebView;
    }

    /**
     * For example, id 1 gives view id 101. The view is attached hidden and configured, ready for
     * the manager to reveal.
     */
    protected CordovaWebView createWebView(int id) {
        CordovaWebView thisWebView = new CordovaWebView(MainActivity.this, null);
        thisWebView.setId(id + 100);
        root.addView(thisWebView);
        thisWebView.setVisibility(View.GONE);
        initWebView(thisWebView);
        return thisWebView;
    }

    /**
     * Shows the spinner described by loadingDialog when there is no visible view or it cannot go
     * back, and by loadingPageDialog otherwise. Nothing is shown if that property is unset.
     */
    public void loadSpinner() {
        // If loadingDialog property, then show the App loading dialog for first
        // page of app
        String loading = null;

        CordovaWebView in_webview = webviewManager.in();

        if (in_webview == null || !in_webview.canGoBack()) {
            loading = getStringProperty("loadingDialog", null);
        }
        // Otherwise use the loadingPageDialog property
        else {
            loading = getStringProperty("loadingPageDialog", null);
        }

        // The property is either "title,message" or just a message
        if (loading != null) {

            String title = "";
            String message = "Loading Application...";

            // "Wait,Saving" gives title "Wait" and message "Saving". ",Saving" has its comma at
            // index 0, so the whole text ",Saving" becomes the message. An empty value keeps the
            // default message.
            if (loading.length() > 0) {
                int comma = loading.indexOf(',');
                if (comma > 0) {
                    title = loading.substring(0, comma);
                    message = loading.substring(comma + 1);
                } else {
                    title = "";
                    message = loading;
                }
            }
            this.spinnerStart(title, message);
        }
    }

    /**
     * Start an activity through Cordova
     * 
     * @param command
     *            The command object
     * @param intent
     *            The intent to start
     * @param requestCode
     *            The requestcode that we request the result with
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
            int requestCode) {
        // keepRunning is saved so onResume can restore it after the sub-activity returns.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;

        // If multitasking turned on, then disable it for activities that return
        // results
        if (command != null) {
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Set the plugin to be called when a sub-activity exits.
     *
     * @param plugin
     *            The plugin that receives the activity result
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    /**
     * Get the Android activity.
     *
     * @return
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param action
     *            The message id
     * @param data
     *            The message data
     * @return Object or null
     */
    @Override
    public Object onMessage(String action, Object data) {
        // Dispatches events from the web layer and always returns null.
        LOG.d(TAG, "onMessage(" + action + "," + data + ")");
        if ("onPageFinished".equals(action)) {
            // The switch runs before the spinner stops, so the spinner covers the load until the
            // new page starts to animate in.
            switchActiveWebView(data.toString());
            spinnerStop();
        } else if ("onPageStarted".equals(action)) {
            if (!"true".equalsIgnoreCase(URLUtils.getQueryStringValueByName(
                    data.toString(), "refresh"))) {
            }
        }

        else if ("splashscreen".equals(action)) {
            // Any value other than "hide" re-shows the splash, but only if none is showing.
            if ("hide".equals(data.toString())) {
                removeSplashScreen();
            } else {
                if (customSplashDialog == null || !customSplashDialog.isShowing()) {
                    splashscreen = getIntegerProperty("splashscreen", 0);
                    showSplashScreen(splashscreenTime);
                }
            }
        } else if ("spinner".equals(action)) {
            // After the spinner stops, the current view is forced visible. Any failure there ends
            // the process.
            if ("stop".equals(data.toString())) {
                spinnerStop();
                try {
                    webviewManager.in().setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    endActivity();

                }

            }
        } else if ("onReceivedError".equals(action)) {
            // findError is set before the error is handled, so the next onPageFinished switch is
            // skipped. data must be a JSONObject with errorCode, description and url.
            this.findError = true;
            JSONObject errorInfo = (JSONObject) data;
            try {
                this.onReceivedError(errorInfo.getInt("errorCode"),
                        errorInfo.getString("description"),
                        errorInfo.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(action)) {
            endActivity();
        }
        return null;
    }

    protected void switchActiveWebView(final String url) {
        try {
            // An error consumes exactly one switch.
            if (this.findError) {
                this.findError = false;
            } else {
                // Pages loaded with refresh=true reload in place without a switch. Otherwise only
                // URLs with slideType or inner-back=true, or the start URL itself, are switched.
                if (!"true".equalsIgnoreCase(URLUtils.getQueryStringValueByName(
                        url, "refresh"))) {
                    if (url != null && (url.contains("slideType")
                            || url.contains("inner-back=true")
                            || url.equals(getStartUrl()))) {
                        // For example, page.html?slideType=right&inner-back=true gives type
                        // "right" and innerBack "true". An empty slideType falls back to "left".
                        String type = URLUtils.getQueryStringValueByName(url,
                                "slideType");

                        if (type.trim().length() == 0) {
                            type = "left";
                        }

                        final String animationType = type;

                        final String innerBack = URLUtils
                                .getQueryStringValueByName(url, "inner-back");
                        // View changes must run on the UI thread, and this method is reached from
                        // onMessage and from both back paths.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // in() is the view being revealed and out() the one being hidden,
                                // as the visibility changes below show.
                                final CordovaWebView thisWebView = webviewManager
                                        .in();
                                final CordovaWebView thatWebView = webviewManager
                                        .out();

                                thisWebView.setBackgroundColor(Color.TRANSPARENT);
                                thatWebView.setBackgroundColor(Color.TRANSPARENT);

                                thisWebView.getSettings().setUseWideViewPort(
                                        true);
                                thisWebView.getSettings()
                                        .setLoadWithOverviewMode(true);
                                // Both web views' own histories are cleared, so only
                                // AccessHistores tracks navigation.
                                thisWebView.clearHistory();
                                thatWebView.clearHistory();

                                // With the default of true, false is passed unless IsDebugMode is
                                // explicitly false.
                                thatWebView.bindButton(!getBooleanProperty(
                                        "IsDebugMode", true));

                                PairAnimation pairAnimation = null;

                                try {
                                    // valueOf throws for an unknown name such as
                                    // slideType=diagonal. The catch then uses the constant named
                                    // "none" with the same back flag.
                                    pairAnimation = AnimationManager
                                            .getPairAnimation(
                                                    MainActivity.this,
                                                    AnimationType
                                                            .valueOf(animationType),
                                                    "true"
                                                            .equalsIgnoreCase(innerBack));
                                } catch (Exception e) {

                                    pairAnimation = AnimationManager
                                            .getPairAnimation(
                                                    MainActivity.this,
                                                    AnimationType
                                                            .valueOf("none"),
                                                    "true"
                                                            .equalsIgnoreCase(innerBack));

                                }

                                // Without a pair animation the views swap at once.
                                if (pairAnimation == null) {
                                    thisWebView.setVisibility(View.VISIBLE);
                                    thisWebView.getSettings()
                                            .setUseWideViewPort(true);
                                    thisWebView.getSettings()
                                            .setLoadWithOverviewMode(true);
                                    thisWebView.setFocusable(true);
                                    thisWebView.requestFocus();
                                    thatWebView.setVisibility(View.GONE);
                                } else {
                                    Animation in = pairAnimation
                                            .getInAnimation();

                                    Animation out = pairAnimation
                                            .getOutAnimation();

                                    thisWebView.getSettings().setUseWideViewPort(
                                            true);
                                    thisWebView.getSettings()
                                            .setLoadWithOverviewMode(true);
                                    // Both listeners set the same end state, so whichever
                                    // animation finishes first leaves the incoming view shown and
                                    // the outgoing one hidden.
                                    in.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(
                                                Animation animation) {
                                            // NOOP
                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                            // NOOP
                                        }

                                        public void onAnimationEnd(
                                                Animation animation) {
                                            thatWebView.setVisibility(View.GONE);
                                            thisWebView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    // The incoming view is made visible before its animation
                                    // starts so it is drawn during the transition.
                                    thisWebView.setVisibility(View.VISIBLE);
                                    thisWebView.setFocusable(true);
                                    thisWebView.requestFocus();
                                    
                                    // Cancels any animation still running from an earlier switch
                                    // before the new one starts.
                                    thisWebView.clearAnimation();

                                    thisWebView.startAnimation(in);

                                    out.setAnimationListener(new Animation.AnimationListener() {

                                        public void onAnimationStart(
                                                Animation animation) {
                                            // NOOP
                                        }

                                        public void onAnimationRepeat(
                                                Animation animation) {
                                            // NOOP
                                        }

                                        public void onAnimationEnd(
                                                Animation animation) {
                                            thatWebView.setVisibility(View.GONE);

                                            thisWebView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    thatWebView.clearAnimation();
                                    thatWebView.startAnimation(out);

                                    // For link launches this removes the splash one second after
                                    // the first animated switch, earlier than the splash timer
                                    // may.
                                    root.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (FROM_LINK.equals(fromPlat)
													&& customSplashDialog != null) {
												removeSplashScreen();
												return;
											}
										}
									}, 1000);
                                }
                            }
                        });

                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the switch terminates the process.
            e.printStackTrace();
            endActivity();
        }

    }

    /**
     * Returns a thread pool that can be used to execute tasks in parallel.
     *
     * @return the shared thread pool
     */
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Each call makes a new dialog and overwrites customProgress. removeProgress dismisses only
     * the one stored last.
     */
    public void showProgress(String title, String message) {

        customProgress = new ProgressDialog(this);
        customProgress.setMessage(message);
        customProgress.setTitle(title);

        customProgress.show();

    }

    public void removeProgress() {
        // A dialog that is no longer showing keeps its reference until the next showProgress.
        if (customProgress != null && customProgress.isShowing()) {
            customProgress.dismiss();
            customProgress = null;
        }
    }

    /**
     * Safe to call repeatedly: the spinner, the progress dialog and the splash are each closed
     * only if present. It is called by the timer, the "hide" message, onPause and onDestroy.
     */
    public void removeSplashScreen() {
        spinnerStop();

        removeProgress();

        if (customSplashDialog != null && customSplashDialog.isShowing()) {
            customSplashDialog.dismiss();
            customSplashDialog = null;
        }
    }

    protected void showSplashScreen(final int time) {
        final MainActivity that = this;
        // The Handler created inside run binds to the UI looper, so the delayed close also runs on
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Link launches show the splash only when a start image is set
                if (!FROM_LINK.equals(fromPlat) || startImage != null) {
                	customSplashDialog = new SplashDialog(
                            that, fromPlat,startImage);
                    customSplashDialog.showSplashScreen();
                }

                // Close the splash screen after the given time
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        removeSplashScreen();

                        removeProgress();

                    }
                }, time);
            }
        });
    }

    /**
     * Show a cancelable spinner dialog.
     *
     * @param title
     *            The dialog title
     * @param message
     *            The dialog message
     */
    public synchronized void spinnerStart(final String title,
            final String message) {

        // The two spinner methods are synchronized, and any earlier dialog is dismissed first, so
        // at most one spinner exists.
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
            spinnerDialog = null;
        }

        final MainActivity me = this;
        // The spinner is indeterminate and cancelable. Cancelling it clears the reference so
        // spinnerStop does not touch a closed dialog.
        spinnerDialog = ProgressDialog.show(this, title, message, true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        me.spinnerDialog = null;
                    }
                });
    }

    /**
     * Stop spinner.
     */
    public synchronized void spinnerStop() {
        if (spinnerDialog != null && spinnerDialog.isShowing()) {
            spinnerDialog.dismiss();
            spinnerDialog = null;
        }
    }

    public void endActivity() {
        // The state is set first. System.exit(0) then ends the whole process, including the thread
        // pool and any other activities of the app.
        this.activityState = ACTIVITY_EXITING;

        System.exit(0);
    }

    /**
     * Report an error to the host application. The errorCode parameter
     * corresponds to one of the ERROR_* constants.
     *
     * @param errorCode
     *            The error code corresponding to an ERROR_* value.
     * @param description
     *            A String describing the error.
     * @param failingUrl
     *            The url that failed to load.
     */
    public void onReceivedError(final int errorCode, final String description,
            final String failingUrl) {
        final MainActivity that = this;
        // If errorUrl specified, then load it
        final String errorUrl = getStringProperty("errorUrl", null);
        if ((errorUrl != null)
                && (errorUrl.startsWith("file://") || Config
                        .isUrlWhiteListed(errorUrl)) && (!failingUrl.equals(errorUrl))) {

            // Load URL on UI thread
            this.runOnUiThread(new Runnable() {
                public void run() {
                    that.spinnerStop();

                    webviewManager.in().showWebPage(errorUrl, false, true, null);
                }
            });
        }
        // Otherwise nothing is shown
        else if (failingUrl == null
                || !failingUrl.contains(".onDestroy.fire();")) {
            final boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (exit) {
                    }
                }
            });

        }
    }

    /**
     * Show an error dialog for a user to click on.
     *
     * @param title
     * @param message
     * @param button
     * @param exit
     */
    public void displayError(final String title, final String message,
            final String button, final boolean exit) {
        // Builds a non-cancelable dialog on the UI thread. If building or showing fails, finish()
        // is called, and the override below may leave the activity open.
        final MainActivity me = this;
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(me);
                    dlg.setMessage(message);
                    dlg.setTitle(title);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(button,
                            new AlertDialog.OnClickListener() {

                                public void onClick(DialogInterface ddialog,
                                        int whichButton) {
                                    ddialog.dismiss();
                                    if (exit) {

                                    }
                                }
                            });

                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    /**
     * Get integer property for activity.
     *
     * @param name
     * @return
     */
    public int getIntegerProperty(String name, int defaultValue) {
        // Missing keys give null and so the default. A non-Integer value is parsed from its text:
        // the string "3" gives 3, while "abc" throws NumberFormatException to the caller.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        Integer p;
        try {
            p = (Integer) bundle.get(name);
        } catch (ClassCastException e) {
            p = Integer.parseInt(bundle.get(name).toString());
        }
        if (p == null) {
            return defaultValue;
        }
        return p.intValue();
    }

    /**
     * Get string property for activity.
     *
     * @param name
     * @return
     */
    public String getStringProperty(String name, String defaultValue) {
        // Bundle.getString returns null for a value that is not a String, so such a value gives
        // the default.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        String p = bundle.getString(name);
        if (p == null) {
            return defaultValue;
        }
        return p;
    }

    /**
     * Get double property for activity.
     *
     * @param name
     * @return
     */
    public double getDoubleProperty(String name, double defaultValue) {
        // A non-Double value is parsed from its text: Integer 2 becomes "2" and then 2.0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        Double p;
        try {
            p = (Double) bundle.get(name);
        } catch (ClassCastException e) {
            p = Double.parseDouble(bundle.get(name).toString());
        }
        if (p == null) {
            return defaultValue;
        }
        return p.doubleValue();
    }

    /**
     * Get boolean property for activity.
     *
     * @param name
     * @return
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // A non-Boolean value counts as true only when its text is exactly "true". "TRUE" or "yes"
        // give false.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        Boolean p;
        try {
            p = (Boolean) bundle.get(name);
        } catch (ClassCastException e) {
            p = "true".equals(bundle.get(name).toString());
        }
        if (p == null) {
            return defaultValue;
        }
        return p.booleanValue();
    }

    /**
     * The setters write into the launching intent's extras, so later get*Property calls return
     * these values.
     */
    public void setBooleanProperty(String name, boolean value) {
        Log.d(TAG,
                "Setting boolean properties in DroidGap will be deprecated in 3.0 on July 2013, please use config.xml");
        this.getIntent().putExtra(name, value);
    }

    public void setIntegerProperty(String name, int value) {
        Log.d(TAG,
                "Setting integer properties in DroidGap will be deprecated in 3.1 on August 2013, please use config.xml");
        this.getIntent().putExtra(name, value);
    }

    public void setStringProperty(String name, String value) {
        Log.d(TAG,
                "Setting string properties in DroidGap will be deprecated in 3.0 on July 2013, please use config.xml");
        this.getIntent().putExtra(name, value);
    }

    public void setDoubleProperty(String name, double value) {
        Log.d(TAG,
                "Setting double properties in DroidGap will be deprecated in 3.0 on July 2013, please use config.xml");
        this.getIntent().putExtra(name, value);
    }

    /**
     * Called when the activity receives a new intent.
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the original intent here, so property reads are unchanged. The
        // new intent only reaches the plugins of the visible view.
        super.onNewIntent(intent);
        CordovaWebView appView = webviewManager.in();
        // Forward to plugins
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LOG.d(TAG, "Paused the application!");

        // Don't process pause if shutting down, since onDestroy() will be
        // called
        if (this.activityState == ACTIVITY_EXITING) {
            return;
        }

        // Send pause event to JavaScript
        CordovaWebView appView = webviewManager.in();
        if (appView != null) {
            // Leaving the activity also removes any splash, spinner or progress dialog.
            appView.handlePause(this.keepRunning);
            removeSplashScreen();

        }
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LOG.d(TAG, "Resuming the App");

        // Only the first resume after creation is skipped. Later resumes are forwarded to the
        // plugins.
        if (this.activityState == ACTIVITY_STARTING) {
            this.activityState = ACTIVITY_RUNNING;
            return;
        }

        CordovaWebView appView = webviewManager.in();
        if (appView != null) {
            appView.handleResume(this.keepRunning,
                    this.activityResultKeepRunning);

            // Resume if keepRunning is false
            if (!this.keepRunning
                    || this.activityResultKeepRunning) {

                // Restore multitasking state
                if (this.activityResultKeepRunning) {
                    this.keepRunning = this.activityResultKeepRunning;
                    this.activityResultKeepRunning = false;
                }
            }
        }
    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.
     *
     * @param newConfig
     *            The new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Ignore orientation change
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu events go to plugins through the visible view. onPrepareOptionsMenu and
        // onOptionsItemSelected always report the event as handled.
        postMessage("onCreateOptionsMenu", menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        postMessage("onPrepareOptionsMenu", menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send the MenuItem
        postMessage("onOptionsItemSelected", item);
        return true;
    }

    /**
     * Messages are dropped when no view is visible yet.
     */
    private void postMessage(String id, Object data) {
        CordovaWebView appView = webviewManager.in();
        if (appView != null) {
            appView.postMessage(id, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CordovaWebView appView = webviewManager.in();

        View mCustomView = appView.getFocusedChild();

        // Only the back key with a custom view or focused child goes to the
        // webview
        if ((!appView.isCustomViewShowing() && mCustomView == null)
                || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            // If back key is bound, then send event to JavaScript
            return appView.onKeyUp(keyCode, event);
        }
    }

    /**
     * Any calls to Activity.onKeyDown(int, KeyEvent) will be passed to the
     * currently selected window.
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops even the last entry. With only the start page, the stack empties, nothing
        // loads, and the default handling below calls finish, which then closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AccessHistores.size() >= 1) {
                AccessHistores.pop();

                if (!AccessHistores.empty()) {
                    // For example, with history [A, B, C] back pops C, restores B's params and
                    // shows B with inner-back=true.
                    if (getBooleanProperty("showPageLoadProgress", true)) {
                        loadSpinner();
                    }

                    currentPageParams = AccessHistores.peek().getParams();

                    CordovaWebView in = webviewManager.getPrev();
                    String preURL = AccessHistores.peek().getUrl();

                    String curURL = in.getUrl();
                    String backURL = URLUtils.appendQueryStringToUrl(preURL,
                            "inner-back=true");

                    // If the spare view already holds the previous URL, the page events are
                    // simulated so the switch happens without a reload. Otherwise the load's own
                    // onPageFinished triggers the switch.
                    if (curURL != null && curURL.equals(preURL)) {
                        onMessage("onPageStarted", backURL);
                        onMessage("onPageFinished", backURL);
                        switchActiveWebView(backURL);
                    } else {
                        in.loadUrl(backURL);
                    }
                }
            }
        }
        // The default handling calls finish, which the override ignores while pages remain and the
        // start page is not showing.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        LOG.d(TAG, "onDestroy()");
        // Dialogs and web views are released before endActivity terminates the process.
        super.onDestroy();
        removeSplashScreen();

        webviewManager.destory();

        endActivity();
    }

    /**
     * Called when the activity is finishing; only finishes on the start page
     * or with an empty history.
     */
    @Override
    public void finish() {
        // Link launches always close.
        if (FROM_LINK.equals(fromPlat)) {
            super.finish();
            return;
        }

        // Otherwise the activity closes only with an empty history or when the visible view shows
        // the start URL. Any other call does nothing, so the default back key cannot close the app
        // mid-navigation.
        if (AccessHistores.size() == 0 || getStartUrl().equalsIgnoreCase(
                webviewManager.in().getUrl())) {
            super.finish();
            return;
        }

    }

    /**
     * Returns webviewManager.out(), the view not currently shown.
     */
    public CordovaWebView getIdleWebView() {
        return webviewManager.out();
    }

    public void pushUrlHistory(String url, String params) {
        // Null or empty params become "{}". Duplicate URLs are pushed as separate entries.
        if (params == null || "".equals(params))
            params = "{}";
        currentPageParams = params;
        AccessHistores.push(new AccessHistory(url, params));
    }

    /**
     * Unlike onKeyDown, this never pops the start page because it needs more than one entry. It
     * returns true when navigation starts.
     */
    public boolean back(Boolean bShowLoading) {
        if (AccessHistores.size() > 1) {
            AccessHistores.pop();

            if (!AccessHistores.empty()) {

                currentPageParams = AccessHistores.peek().getParams();

                CordovaWebView in = webviewManager.getPrev();
                String preURL = AccessHistores.peek().getUrl();

                String curURL = in.getUrl();
                String backURL = URLUtils.appendQueryStringToUrl(preURL,
                        "inner-back=true");

                if (curURL != null && curURL.equals(preURL)) {
                    onMessage("onPageStarted", backURL);
                    onMessage("onPageFinished", backURL);
                    switchActiveWebView(backURL);

                } else {
                    // A null bShowLoading leaves the choice to showPageLoadProgress (default
                    // true). TRUE always shows the spinner, and FALSE never does. The spinner
                    // appears only on the reload path.
                    if (bShowLoading == null
                            && getBooleanProperty("showPageLoadProgress", true)) {
                        loadSpinner();
                    } else if (bShowLoading != null && bShowLoading) {
                        loadSpinner();
                    }

                    in.loadUrl(backURL);
                }

                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    public boolean canBack() {
        // True while pages other than the start page remain.
        if (AccessHistores.size() > 1) {
            return true;
        }

        return false;
    }

    public void clearHistory() {
        // Afterwards back() returns false, and finish() closes the activity.
        AccessHistores.clear();
    }

    public String getCurrentPageParams() {
        return currentPageParams;
    }

    /**
     * containsKey is checked, so a key stored with a null value returns null rather than the
     * default.
     */
    public Object getRuntimeVariable(String key, Object defaultValue) {

        if (runtimeVariable.containsKey(key)) {
            return runtimeVariable.get(key);
        } else {
            return defaultValue;
        }
    }

    public void setRuntimeVariable(String key, Object value) {
        runtimeVariable.put(key, value);
    }

    public void clearRuntimeVariable() {
        // Clearing also removes EXTRA_PARAMS, so the next getStartUrl call stores the intent's
        // extras and token again.
        runtimeVariable.clear();
    }

    /**
     * Does nothing here. initWebView sends every console message through it, so an overriding
     * subclass receives them.
     */
    public void doConsoleMessage(String resourceId, int lineNumber, String message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        CordovaWebView appView = webviewManager.in();

        LOG.d(TAG, "Incoming Result");
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "Request code = " + requestCode);
        // The pending upload callback is taken from the visible view's chrome client.
        ValueCallback<Uri> mUploadMessage = appView.getWebChromeClient()
                .getValueCallback();
        // File chooser result for the webview
        if (requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
            Log.d(TAG, "did we get here?");
            // With no pending upload the method returns early, and no plugin gets this result.
            if (mUploadMessage == null)
                return;
            // A cancelled picker or a missing intent reports null to the page.
            Uri result = intent == null || resultCode != MainActivity.RESULT_OK ? null
                    : intent.getData();
            Log.d(TAG, "result = " + result);
            mUploadMessage.onReceiveValue(result);
        }
        CordovaPlugin callback = this.activityResultCallback;
        // After recreation the callback object is gone, so the plugin is looked up by the class
        // name restored in onCreate.
        if (callback == null && this.initCallbackClass != null) {
            this.activityResultCallback = appView.pluginManager
                    .getPlugin(this.initCallbackClass);
            callback = this.activityResultCallback;
            LOG.d(TAG, "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        } else if (callback != null) {
            LOG.d(TAG, "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the class name can be saved, and onCreate reads it back as initCallbackClass.
        if (this.activityResultCallback != null) {
            outState.putString("callbackClass", this.activityResultCallback
                    .getClass().getName());
        }
    }
}
