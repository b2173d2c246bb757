/*
 * Shows one place on a Baidu map. The caller passes latitude, longitude and an address as extras
 * through start, and the address goes into the text view. When both coordinates are present, a
 * marker is added and the map is centred on it at zoom 17; without them, only a toast appears and
 * the map keeps its default view.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selletra.jksx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地图界面：在地图上标出一个地点（场馆、活动站点、监测站点、体育协会）并显示其地址
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity {

    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    @ViewInject(R.id.tv_map_address)
    private TextView mAddress;

    /**
     * lat and lng are the place's latitude and longitude as text; the detail screens pass null
     * while their page has not loaded yet.
     */
    public static void start(Context context, String lat, String lng, String address) {
        Intent intent = new Intent();
        intent.setClass(context, MapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 地图SDK须在加载含MapView的布局之前初始化
        SDKInitializer.initialize(getApplicationContext());
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("地图");
        initMap();
    }

    private void initMap() {
        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng");
        mAddress.setText(getIntent().getStringExtra("address"));
        // Both null and empty strings count as missing, so the address still shows but no marker
        // is placed.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            Toast.makeText(this, "暂无位置信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // parseDouble throws on non-numeric text, so callers must pass plain decimal numbers;
        // LatLng takes latitude first, then longitude.
        LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        BaiduMap baiduMap = mMapView.getMap();
        // 标出地点，并以它为中心显示地图
        baiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        MapStatus status = new MapStatus.Builder().target(point).zoom(17).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView's own onDestroy is forwarded so the map releases its resources along with
        // the activity.
        mMapView.onDestroy();
    }
}
