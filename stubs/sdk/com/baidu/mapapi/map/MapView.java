/*
 * Stand-in for the Baidu map SDK's MapView. The map renderer is not rebuilt: this is a plain,
 * empty FrameLayout (so it can be inflated from a layout) that owns one BaiduMap, which keeps
 * what the app asks the map to show.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();
    private boolean mZoomControlsShown = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    /** Releases the map: its overlays are dropped. */
    public void onDestroy() {
        mMap.clear();
    }
}
