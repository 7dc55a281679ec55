/*
 * Handles callbacks from the WeChat client. A request for an app message relaunches this app, and
 * a shown message carrying app extension data is displayed as a toast.
 */
package bingo.touch.plugins.sharesdk;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 这里仅仅只是打开自己而已
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// The launch intent opens the package's launcher entry, that is, the app's start screen.
		Intent iLaunchMySelf = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMySelf);
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * 
	 * 这里只是将应用的自定义信息用Toast展示出来
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Messages whose media is not a WXAppExtendObject are ignored without feedback.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
