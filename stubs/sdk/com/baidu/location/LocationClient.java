/*
 * Stand-in for the Baidu location SDK's LocationClient: reports to its registered listeners the
 * location that Android's LocationManager holds (getLastKnownLocation of the GPS provider, then
 * the network provider). So a Robolectric test or run sets where the user is with
 * ShadowLocationManager. start() delivers a result on the main looper; with a scan span > 0 it
 * keeps delivering one every span ms until stop(). Coordinates are passed on unconverted.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            // A copy, so a listener may unregister itself while being called.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    /** Starts locating; the first result comes on the main looper. Ignored while started. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    private BDLocation readLocation() {
        BDLocation result = new BDLocation();
        Location fix = lastKnownLocation();
        if (fix == null) {
            return result;
        }
        result.setPosition(fix.getLatitude(), fix.getLongitude(), fix.getSpeed(), fix.getAccuracy());
        if (mOption.isNeedAddress) {
            fillAddress(result, fix);
        }
        return result;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<String>();
        if (mOption.locationMode == LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            if (mOption.openGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission: " + e);
                return null;
            } catch (IllegalArgumentException e) {
                // provider unknown on this device
            }
        }
        return null;
    }

    private void fillAddress(BDLocation result, Location fix) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(),
                    fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            result.setAddress(line, address.getLocality(), address.getAdminArea());
        } catch (Exception e) {
            Log.w(TAG, "geocoder failed: " + e);
        }
    }
}
