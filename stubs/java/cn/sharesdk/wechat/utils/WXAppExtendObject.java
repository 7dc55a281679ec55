// Stand-in for ShareSDK's WeChat app-extend content (not served by any registry): information an
// app put into a message for itself.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
