// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): the device's
// own LocationManager stands in for the vendor's location service. While started, each fresh fix
// from the GPS or network provider goes to the listeners as locType 61 or 161, and 167 when no
// fix comes within a scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (option.openGps) {
            request(LocationManager.GPS_PROVIDER);
        }
        request(LocationManager.NETWORK_PROVIDER);
        handler.postDelayed(none, span());
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(none);
        locationManager.removeUpdates(fixes);
    }

    private long span() {
        return Math.max(option.scanSpan, 1000);
    }

    private void request(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, 0, 0, fixes, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No such provider or no permission: only the other provider can answer.
            Log.w(TAG, provider + ": " + e);
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private final Runnable none = new Runnable() {
        public void run() {
            if (started) {
                handler.postDelayed(this, span());
                deliver(new BDLocation(167, 0, 0));
            }
        }
    };

    private final LocationListener fixes = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            // A fix restarts the wait for the next one.
            handler.removeCallbacks(none);
            handler.postDelayed(none, span());
            int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
            deliver(new BDLocation(type, location.getLatitude(), location.getLongitude()));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };
}
