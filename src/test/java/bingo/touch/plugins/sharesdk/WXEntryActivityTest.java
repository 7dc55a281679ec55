/*
 * Checks how WXEntryActivity handles the request kind it is started with. A get request starts
 * TemplateActivity; a show request starts nothing and shows its ext info as a toast only when
 * there is some. The last check resolves the wxapi entry point under the app's package and expects
 * it to be an alias whose target is WXEntryActivity.
 */
package bingo.touch.plugins.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bingo.touch.template.TemplateActivity;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Builds and fully starts the activity with the request kind and the optional ext info as
     * intent extras.
     */
    private static WXEntryActivity start(String request, String extInfo) {
        Intent intent = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, request)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, extInfo);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void aRequestOpensTheAppAndAShownAppMessageToastsItsExtInfo() {
        WXEntryActivity entry = start(WechatHandlerActivity.REQUEST_GET, null);
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        entry = start(WechatHandlerActivity.REQUEST_SHOW, null);
        assertNull(shadowOf(entry).getNextStartedActivity());
        // A show request without ext info shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        start(WechatHandlerActivity.REQUEST_SHOW, "order=42");
        assertEquals("order=42", ShadowToast.getTextOfLatestToast());

        // Addressed by package and class name as another app would, not by the class itself.
        Intent fromTheChatApp = new Intent().setClassName("bingo.touch.template", "bingo.touch.template.wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(fromTheChatApp, 0).activityInfo.targetActivity);
    }
}
