// Stand-in for ShareSDK's WeChat callback activity (not served by any registry): the chat app
// starts it with a request, which it hands to onGetMessageFromWXReq ("get": the chat app asks this
// app for a message, i.e. to open) or onShowMessageFromWXReq ("show": a message for this app to
// show), then finishes. The intent form is this stand-in's own: the extra EXTRA_REQUEST names the
// request, EXTRA_EXT_INFO (optional) makes the message carry a WXAppExtendObject with that extInfo.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "cn.sharesdk.wechat.REQUEST";
    public static final String EXTRA_EXT_INFO = "cn.sharesdk.wechat.EXT_INFO";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        WXMediaMessage msg = new WXMediaMessage();
        String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extInfo;
            msg.mediaObject = object;
        }
        String request = intent.getStringExtra(EXTRA_REQUEST);
        if (REQUEST_GET.equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if (REQUEST_SHOW.equals(request)) {
            onShowMessageFromWXReq(msg);
        }
    }
}
