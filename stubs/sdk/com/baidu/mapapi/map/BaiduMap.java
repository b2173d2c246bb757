/*
 * Stand-in for the Baidu map SDK's BaiduMap. Nothing is drawn; the map keeps the overlays added
 * (in order), the last map status set or animated to, the my-location data and flag, and the
 * status change listener, which hears every status change. getOverlays(), getMapStatus(),
 * getMyLocationData() and isMyLocationEnabled() exist so a test can see what the app showed.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private MapStatus mMapStatus;
    private boolean mMyLocationEnabled = false;
    private MyLocationData mMyLocationData;
    private OnMapStatusChangeListener mStatusListener;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /** Adds an overlay; a PolylineOptions gives a Polyline. */
    public Overlay addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        if (options instanceof PolylineOptions) {
            return new Polyline();
        }
        return new Overlay();
    }

    /** Removes every overlay. */
    public void clear() {
        mOverlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null || update.mapStatus == null) {
            return;
        }
        MapStatus status = update.mapStatus;
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(status);
        }
        mMapStatus = status;
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(status);
            mStatusListener.onMapStatusChangeFinish(status);
        }
    }

    /** The overlays on the map, oldest first (MarkerOptions / PolylineOptions as added). */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<OverlayOptions>(mOverlays));
    }

    /** The last status set or animated to; null before any. */
    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }
}
