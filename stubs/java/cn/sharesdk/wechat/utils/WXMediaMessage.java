// Stand-in for ShareSDK's WeChat message (not served by any registry): what a message carries.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /** The message's content, e.g. a WXAppExtendObject; null when it carries none. */
    public Object mediaObject;
}
