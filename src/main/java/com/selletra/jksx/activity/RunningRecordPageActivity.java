/*
 * Shows one running record on a Baidu map, along with the distance, time, power and speed strings
 * passed in the intent. initComponent splits the "latLng" extra into segments at each "a", and
 * each segment into comma-separated latitude and longitude values collected in polylinePoint.
 * drawHistoryTrack turns each segment into a red polyline, adding a start marker on the first
 * segment and an end marker on the last. addMarker then puts these on the map. The markers,
 * polyline and map live in static fields, which resetMarker and onDestroy clear.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnTrackListener;
import com.selletra.jksx.R;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_running_record_page)
public class RunningRecordPageActivity extends BaseActivity {
	private static final String TAG = RunningRecordPageActivity.class
			.getSimpleName();
	@ViewInject(R.id.bmapView_running_page)
	private MapView bmapView;
	@ViewInject(R.id.ll_layout_1)
	private LinearLayout mLayout1;
	@ViewInject(R.id.ll_layout_2)
	private LinearLayout mLayout2;
	@ViewInject(R.id.length)
	private TextView length;
	@ViewInject(R.id.times)
	private TextView times;
	@ViewInject(R.id.power)
	private TextView power;
	@ViewInject(R.id.speed)
	private TextView speed;
	private static BitmapDescriptor bmStart;
	private static BitmapDescriptor bmEnd;
	private MapStatusUpdate msUpdate = null;
	/**
	 * Static, so they outlive one activity instance; resetMarker clears them before a new track is
	 * drawn.
	 */
	private static MarkerOptions startMarker = null;
	private static MarkerOptions endMarker = null;
	public static PolylineOptions polyline = null;
	private static MarkerOptions markerOptions = null;
	private SharedPreferencesUtil sharedPreferences;
	private List<LatLng> polylinePoint;
	protected static OnEntityListener entityListener = null;
	protected static OnTrackListener trackListener = null;
	protected static BaiduMap mBaiduMap = null;
	private int mStartTime;
	private int mEndTime;
	private String mPower;
	private int pageSize =  1000;
	private int pageIndex = 1;
	private int simpleReturn = 1;
	protected static Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		x.view().inject(this);
		setTitle("记录详情");
		initComponent();
	}

	// 初始化数据
	@SuppressWarnings("deprecation")
	private void initComponent() {
		mBaiduMap = bmapView.getMap();
		bmapView.showZoomControls(false);
		mBaiduMap.setMyLocationEnabled(true);
		String pointStr = getIntent().getStringExtra("latLng");
		length.setText(getIntent().getStringExtra("length"));
		times.setText(getIntent().getStringExtra("times"));
		power.setText(getIntent().getStringExtra("power"));
		speed.setText(getIntent().getStringExtra("speed"));
		// An alpha of 100 out of 255 makes both info panels' backgrounds partly transparent.
		mLayout1.getBackground().setAlpha(100);
		mLayout2.getBackground().setAlpha(100);
		polylinePoint = new ArrayList<LatLng>();
		if (TextUtils.isEmpty(pointStr)) {
			MainApplication.showMessage("当前无轨迹点");
		} else {
			// The markers are static: a previous record's must not be drawn on this one's map.
			resetMarker();
			// For example, "30.1,120.2,30.3,120.4a30.5,120.6" gives two segments. The first yields
			// two points, the start marker and a line. The second yields one point, which
			// drawHistoryTrack doubles, plus the end marker.
			String[] segments = pointStr.split("a");
			for (int i = 0; i < segments.length; i++) {
				String[] points = segments[i].split(",");
				Log.i(TAG, " lins:" + segments[i]);
				// Values are read in pairs with latitude first, so each segment is expected to
				// hold an even count.
				for (int y = 0; y < points.length; y += 2) {
					Log.i(TAG, " points:" + points[y]);
					LatLng latLng = new LatLng(Double.valueOf(points[y]),
							Double.valueOf(points[y + 1]));
					polylinePoint.add(latLng);
				}
				// polylinePoint is cleared after each drawn segment, so each call sees only that
				// segment's points.
				drawHistoryTrack(polylinePoint, 0, i, segments.length);
			}
		}

	}

	/**
	 * The strings are shown exactly as passed; latLng must use the segment format that
	 * initComponent parses.
	 */
	public static void start(Context context, String length, String times,
			String power, String speed, String latLng) {
		Intent intent = new Intent();
		intent.setClass(context, RunningRecordPageActivity.class);
		intent.putExtra("length", length);
		intent.putExtra("times", times);
		intent.putExtra("power", power);
		intent.putExtra("speed", speed);
		intent.putExtra("latLng", latLng);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 绘制历史轨迹
	 * 
	 * @param points
	 * @param distance
	 */
	private void drawHistoryTrack(List<LatLng> points, double distance, int segmentIndex,
			int segmentCount) {
		// A lone point is repeated so the segment is drawn as a line and reaches the size > 1
		// branch.
		if (points.size() == 1) {
			points.add(points.get(0));
		}
		if (points == null || points.size() == 0) {
			MainApplication.showMessage("当前查询无轨迹点");
			resetMarker();
		} else if (points.size() > 1) {
			LatLng llC = points.get(0);
			LatLng llD = points.get(points.size() - 1);
			// The view is centred between the segment's first and last points at zoom 19.
			// addMarker applies this per segment, so the last segment's centre stays on screen.
			LatLngBounds bounds = new LatLngBounds.Builder().include(llC)
					.include(llD).build();
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(bounds.getCenter()).zoom(19).build();
			msUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			bmStart = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_start);
			bmEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
			// The start marker is set only for the first segment, and the end marker only for the
			// last, so each is added once.
			if (segmentIndex == 0) {
				startMarker = new MarkerOptions().position(points.get(0))
						.icon(bmStart).zIndex(9).draggable(true);
			} else {
				startMarker = null;
			}
			// endMarker is not cleared here; it stays null from resetMarker until the last segment
			// sets it.
			if (segmentIndex == segmentCount - 1) {
				endMarker = new MarkerOptions()
						.position(points.get(points.size() - 1)).icon(bmEnd)
						.zIndex(9).draggable(true);
			}
			polyline = new PolylineOptions().width(10).color(Color.RED)
					.points(points);
			markerOptions = new MarkerOptions();
			markerOptions.flat(true);
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding));
			markerOptions.position(points.get(points.size() - 1));
			addMarker();
			polylinePoint.clear();
		}
	}

	/**
	 * Applies the pending map status, then adds whichever of the start marker, end marker and
	 * polyline are set, skipping null ones.
	 */
	protected void addMarker() {
		if (msUpdate != null) {
			mBaiduMap.setMapStatus(msUpdate);
		}
		if (startMarker != null) {
			mBaiduMap.addOverlay(startMarker);
		}
		if (endMarker != null) {
			mBaiduMap.addOverlay(endMarker);
		}
		if (polyline != null) {
			mBaiduMap.addOverlay(polyline);
		}
	}

	private void resetMarker() {

		startMarker = null;
		endMarker = null;
		polyline = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed with the activity, and the static map reference is dropped.
		bmapView.onDestroy();
		mBaiduMap = null;
	}

}
