/*
 * Runs the app under Robolectric the way the launcher would, then prints the started activity's
 * class and the URL its shown web view last loaded. It then prints, for every plugin tag in the
 * config.xml resource, which class the shown web view's plugin manager holds under that name.
 */
package bingo.touch.template;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;

import bingo.touch.core.R;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.apache.cordova.api.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Starts the app as the launcher does (README: mvn -q test -Dtest=Launch) and prints the page it
 * loaded and the plugins registered in config.xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Page page = Page.launch();
        System.out.println("Started " + page.activity.getClass().getName());
        // The URL comes from the last loadUrl call that reached the shadow.
        System.out.println("Page loaded: " + shadowOf(page.webView()).getLastLoadedUrl());
        XmlResourceParser xml = page.activity.getResources().getXml(R.xml.config);
        // Walks the parser from its current event up to END_DOCUMENT and looks only at plugin
        // start tags, whose name attribute is the service looked up.
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                String service = xml.getAttributeValue(null, "name");
                // Nothing is asserted here: when getPlugin gives null, "not built yet" is printed
                // and the test goes on.
                CordovaPlugin plugin = page.webView().pluginManager.getPlugin(service);
                System.out.println("Plugin " + service + ": "
                        + (plugin == null ? "not built yet" : plugin.getClass().getName()));
            }
        }
    }
}
