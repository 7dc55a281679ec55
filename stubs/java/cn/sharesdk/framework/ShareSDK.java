// Stand-in for ShareSDK's entry point (not served by any registry): the stand-in share panel
// (OnekeyShare) is Android's own share chooser, which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
