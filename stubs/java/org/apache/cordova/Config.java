// Stand-in for Cordova 2.x (not served by any registry): reads res/xml/config.xml, the app's start
// page, URL whitelist, preferences and plugin registry.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import org.apache.cordova.api.LOG;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Config {
    private static final String TAG = "Config";
    private static final String ASSET_ROOT = "file:///android_asset/www/";

    private static String startUrl;
    private static final List<Pattern> whiteList = new ArrayList<Pattern>();
    private static final Map<String, String> plugins = new HashMap<String, String>();

    /** Reads config.xml; its preferences go into the activity's intent extras. */
    public static void init(Activity action) {
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            LOG.d(TAG, "res/xml/config.xml is missing");
            return;
        }
        startUrl = null;
        whiteList.clear();
        plugins.clear();
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("content".equals(tag)) {
                    String src = xml.getAttributeValue(null, "src");
                    startUrl = src.contains("://") ? src : ASSET_ROOT + src;
                } else if ("access".equals(tag)) {
                    addWhiteListEntry(xml.getAttributeValue(null, "origin"));
                } else if ("preference".equals(tag)) {
                    action.getIntent().putExtra(xml.getAttributeValue(null, "name"),
                            xml.getAttributeValue(null, "value"));
                } else if ("plugin".equals(tag)) {
                    plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.d(TAG, "config.xml could not be read: " + e);
        } finally {
            xml.close();
        }
    }

    public static String getStartUrl() {
        return startUrl == null ? ASSET_ROOT + "index.html" : startUrl;
    }

    /** The plugin class registered under a service name, or null. */
    static String getPluginClass(String service) {
        return plugins.get(service);
    }

    /** The service name a plugin class is registered under, or null. */
    static String getPluginService(String className) {
        for (Map.Entry<String, String> entry : plugins.entrySet()) {
            if (entry.getValue().equals(className)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** An origin such as http://example.com, http://*.example.com or * for every http(s) URL. */
    private static void addWhiteListEntry(String origin) {
        // Here an origin of * admits only http and https URLs, unlike Cordova 2.x, where *
        // whitelists every URL.
        String regex = "*".equals(origin) ? "https?://.*"
                : Pattern.quote(origin).replace("*", "\\E[^/?#]*\\Q") + "([:/?#].*)?";
        whiteList.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
    }

    public static boolean isUrlWhiteListed(String url) {
        for (Pattern pattern : whiteList) {
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }
}
