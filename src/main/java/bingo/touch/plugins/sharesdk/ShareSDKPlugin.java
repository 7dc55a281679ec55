/*
 * Cordova plugin that, on the "share" action, captures the current window to screenshot.png on
 * external storage and then opens a ShareSDK OnekeyShare panel filled from a JSON options object.
 * execute hands the work to the UI thread. showShare fills missing options with defaults from app
 * resources and calls shoot, which chains takeScreenShot and savePic. All resource lookups and the
 * panel itself go through the hosting activity.
 */
package bingo.touch.plugins.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zjj.zhzj.app.R;

/**
 * ShareSDK分享插件
 * <p/>
 * 一般参数由{@link #showShare(JSONObject)}统一控制
 */
public class ShareSDKPlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        // getJSONObject(0) throws JSONException when the first argument is missing or not an
        // object, and this happens before the action is checked.
        final JSONObject params = args.getJSONObject(0);
        if (action.equals("share")) {
            // Capturing views and showing the panel must run on the UI thread, so execute returns
            // true at once while run is still queued.
            cordova.getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    showShare(params); // 弹出分享panel
                    // Success is reported as soon as the panel is shown, not when the user
                    // finishes or cancels sharing.
                    callbackContext.success();
                }
            });

            return true;
        }
        // Actions other than "share" are unknown: false has the bridge answer "Invalid action".
        return false;
    }

    private Context getContext() {
        return this.cordova.getActivity();
    }

    private String getString(int id) {
        return cordova.getActivity().getString(id);
    }

    /**
     * showShare
     *
     * @param params,{title:"",titleUrl:"",text:"",url:"",siteName:"",remoteImagePath:"",localImagePath:"",siteUrl:"",comment:""}
     */
    private void showShare(JSONObject params) {
        // The fallback applies only when the key is absent, so an empty title sent from JavaScript
        // stays empty.
        String title = params.optString("title", getString(R.string.share));
        String titleUrl = params.optString("titleUrl", "");
        String text = params.optString("text", "");
        String url = params.optString("url", "");
        String comment = params.optString("comment", "");
        String siteName = params.optString("siteName",
                getString(R.string.app_name));
        String siteUrl = params.optString("siteUrl", "");
        // Every share writes to the same file name, so each capture overwrites the previous one.
        String imagePath = Environment.getExternalStorageDirectory()
                + File.separator + "screenshot.png";

        // 在分享之前，截取当前屏幕并存储为一个图片到SD卡
        shoot(cordova.getActivity(), new File(imagePath));

        // The SDK is initialised with the activity before the OnekeyShare panel is built.
        ShareSDK.initSDK(cordova.getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        // title标题
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        // The image path and image URL come straight from the options and default to empty
        // strings.
        oks.setImagePath(params.optString("localImagePath", ""));
        oks.setImageUrl(params.optString("remoteImagePath", ""));
        oks.setUrl(url);
        oks.setComment(comment);
        oks.setSite(siteName);
        oks.setSiteUrl(siteUrl);

        // 启动分享
        oks.show(getContext());
    }

    private Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // Enabling and then building the cache is what makes getDrawingCache return a bitmap of
        // the whole decor view.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible area starts, which equals the status bar height while the
        // bar is shown.
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The crop keeps width by (height - statusBarHeight) from row statusBarHeight, so a
        // 1080x1920 screen with top 72 gives a 1080x1848 image starting at row 72.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        return b;
    }

    private void savePic(Bitmap b, File file) {

        try {
            FileOutputStream fos = new FileOutputStream(file);

            if (fos != null) {
                // PNG is lossless, so the quality argument 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            // Write errors are only printed, so no screenshot is saved but showShare still opens
            // the panel.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取屏幕并保存为文件
     */
    public void shoot(Activity activity, File file) {
        // A null file skips the capture entirely.
        if (null != file) {
            // Missing parent folders are created before the file is written.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            savePic(takeScreenShot(activity), file);
        }
    }
}
