/*
 * Tests LocationPlugin getLocation against Robolectric's location manager. setUp grants fine and
 * coarse location and enables both providers. A fix that arrives during the scan answers with its
 * coordinates and provider. If none arrives within the span, which scanSpan covers, the plugin
 * uses the last known location, GPS before network, and answers an error when neither exists.
 * assertLocation takes longitude before latitude, while fix takes latitude first.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class LocationPluginTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private Page page;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        page = Page.launch();
        shadowOf(page.activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(GPS, true);
        locations.setProviderEnabled(NETWORK, true);
    }

    /**
     * A fix for the given provider, stamped with the current time.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void assertLocation(String call, double longitude, double latitude, String from,
            String type) throws Exception {
        JSONObject result = (JSONObject) page.success(call);
        assertEquals(longitude, result.getDouble("longitude"), 1e-9);
        assertEquals(latitude, result.getDouble("latitude"), 1e-9);
        assertEquals(from, result.getString("locFrom"));
        assertEquals(type, result.getString("locType"));
    }

    /**
     * Three seconds of main-looper time, long enough for the scan span to pass in these tests.
     */
    private static void scanSpan() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void eachRequestTakesOneFreshFixUntilThePluginIsDestroyed() throws Exception {
        String call = page.exec("LocationPlugin", "getLocation");
        locations.simulateLocation(fix(GPS, 31.23, 121.47));
        Page.idle();
        // A live fix answers with its coordinates, locFrom "baidu" and locType named after its
        // provider.
        assertLocation(call, 121.47, 31.23, "baidu", "gps");
        // The answer ends the scan.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // A new request registers a listener again and takes the next fix, this time from the
        // network provider.
        call = page.exec("LocationPlugin", "getLocation");
        locations.simulateLocation(fix(NETWORK, 30.25, 120.16));
        Page.idle();
        assertLocation(call, 120.16, 30.25, "baidu", "network");

        call = page.exec("LocationPlugin", "getLocation");
        // Destroying the web view removes the listener. A later fix and a full span then leave the
        // call unanswered.
        page.webView().handleDestroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        locations.simulateLocation(fix(GPS, 1, 2));
        scanSpan();
        assertNull(page.answer(call));
    }

    @Test
    public void noFixWithinTheScanSpanFallsBackToTheLastKnownLocation() throws Exception {
        locations.setLastKnownLocation(GPS, fix(GPS, 31.23, 121.47));
        locations.setLastKnownLocation(NETWORK, fix(NETWORK, 30.25, 120.16));
        String call = page.exec("LocationPlugin", "getLocation");
        scanSpan();
        // With both last-known fixes set, GPS wins and locFrom is "native". Disabling GPS makes
        // the network fix the fallback.
        assertLocation(call, 121.47, 31.23, "native", "gps");

        locations.setProviderEnabled(GPS, false);
        call = page.exec("LocationPlugin", "getLocation");
        scanSpan();
        assertLocation(call, 120.16, 30.25, "native", "network");

        // With no last known location at all, the call answers the error message.
        locations.setLastKnownLocation(NETWORK, null);
        call = page.exec("LocationPlugin", "getLocation");
        scanSpan();
        assertEquals("定位失败，请检查定位服务是否开启", page.error(call));
        // A request after the error still gets a fix.
        call = page.exec("LocationPlugin", "getLocation");
        locations.simulateLocation(fix(NETWORK, 30.25, 120.16));
        Page.idle();
        assertLocation(call, 120.16, 30.25, "baidu", "network");
    }
}
