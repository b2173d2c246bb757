/*
 * Runs an outdoor run screen. It shows a countdown overlay, then runs a clock, draws the GPS track
 * on a Baidu map, shows distance, average speed and calories, and shows heart-rate readings that
 * the pedometer SDK reports. Location fixes go from MyLocationListener into the shared points
 * list, the meter total and the latLngs string, and are posted to the main-thread handler as
 * message 1 for display. The same handler also drives the countdown (message 0) and the clock tick
 * (message 2). The stop button toggles pause, which stops location updates and freezes the clock.
 * The finish button either uploads the run through XUtil.Post or leaves without saving, depending
 * on distance.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.UpLoadBoolean;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DataUtil;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.TimeUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.ConfirmDialog;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_running)
public class StartRunningActivity extends BaseActivity {

    private static final String TAG = StartRunningActivity.class.getSimpleName();

    protected static boolean isInUploadFragment = true;

    protected static OverlayOptions overlay;
    private static BitmapDescriptor realtimeBitmap;
    private static PolylineOptions polyline = null;
    private static List<LatLng> pointList = new ArrayList<LatLng>();
    /**
     * Static, so the location listener can see it set to null by onDestroy and drop fixes that
     * arrive after the map is destroyed.
     */
    protected static MapView bmapView = null;
    protected static BaiduMap mBaiduMap = null;
    protected static MapStatusUpdate msUpdate = null;
    protected static Context mContext = null;
    /**
     * Filled from the stored user_id preference in initComponent and sent as userId on upload.
     */
    public static String entityName = null;

    @ViewInject(R.id.iv_open)
    private ImageView mOpen;
    @ViewInject(R.id.ll_1)
    private LinearLayout mLinear1;
    @ViewInject(R.id.ll_3)
    private RelativeLayout mLinear3;

    @ViewInject(R.id.mDistance)
    private TextView mDistance;
    @ViewInject(R.id.speed)
    private TextView mSpeed;
    @ViewInject(R.id.time)
    private TextView mTime;
    @ViewInject(R.id.rate)
    private TextView mRate;
    @ViewInject(R.id.calorie)
    private TextView mCalorie;
    @ViewInject(R.id.fl)
    private FrameLayout mFrameLayout;
    @ViewInject(R.id.ll_2)
    private LinearLayout mLinear2;
    @ViewInject(R.id.text_time)
    private TextView mCountDown;
    @ViewInject(R.id.layout_finish)
    private LinearLayout layout_finish;
    @ViewInject(R.id.iv_1)
    private ImageView iv;
    @ViewInject(R.id.running_image_stop)
    private ImageView runningStop;
    @ViewInject(R.id.running_image_finish)
    private ImageView runningFinish;

    private Animation animation;
    private DataProcessing mDataProcessing;
    private WriteCommandToBLE mWriteCommand;
    private SharedPreferencesUtil sharedPreferences;
    private String user_id;
    public static Boolean sleepBitcon = true;
    /**
     * Body weight kept as text. It falls back to "60" and is parsed with Double.parseDouble only
     * at upload, for the power value.
     */
    private String weight;
    /**
     * True while the two info panels are visible; the iv_open button toggles it.
     */
    private boolean panelsShown = true;

    private boolean isRunning = true;
    private boolean isStop = false;

    /**
     * Countdown counter. getCount decrements it before each display, so the first number shown is
     * 5.
     */
    private int count = 6;

    /**
     * Track sent on upload as latitude,longitude pairs, each followed by a comma; a point repeated
     * with a trailing a marks where the run resumed.
     */
    private String latLngs = "";
    /**
     * meter is the running total in metres; kilometre and speedKmh are two-decimal values derived
     * from it, shown on screen and uploaded.
     */
    private Double meter = 0.0, kilometre = 0.0, speedKmh = 0.0;

    private boolean isflag = true;

    /**
     * While true, fixes go through getMostAccuracyLocation until one is accepted as a start point;
     * each pause sets it again.
     */
    private boolean isFirstLoc = true;
    /**
     * Zoom used when recentring. It follows the user's own zoom gestures through the map status
     * listener.
     */
    float mCurrentZoom = 18;
    /**
     * Last accepted position. It starts at (0,0), which the first fix is measured against in
     * getMostAccuracyLocation.
     */
    LatLng last = new LatLng(0, 0);
    /**
     * Points of the current polyline. A pause clears it, so each resumed stretch is drawn as its
     * own line.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    public LocationClient mLocationClient;
    public BDLocationListener myListener;
    private int mCurrentDirection = 0;
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    MapStatus.Builder builder;
    BitmapDescriptor startBD = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_start);
    BitmapDescriptor finishBD = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_end);
    private MyLocationData locData;
    Polyline mPolyline;
    /**
     * Becomes false on the first pause and stays false. While it is true, each new point clears
     * and redraws the map.
     */
    private boolean neverPaused = true;
    private Handler mHandler = new Handler();
    /**
     * Run clock in milliseconds. Each message-2 tick adds 1000 unless isStopCount is set.
     */
    private long timer = 0;
    private String timeStr = "";
    /**
     * True means running: the stop button pauses when it is true and resumes when it is false.
     */
    private boolean isPause = true;
    private boolean isStopCount = false;
    /**
     * Resume sets it to false, so the next point added to latLngs is written a second time with
     * the a marker.
     */
    private boolean isDot = true;
    private ConfirmDialog dialog;
    private String address;
    private Date mStartTime;
    private Date mEndTime;
    private long hour;
    private Runnable mTicker;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the instance if it is already on top instead of stacking a
     * second run screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StartRunningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView and initComponent, which use the injected views.
        x.view().inject(this);
        mWriteCommand = new WriteCommandToBLE(getApplicationContext());
        mDataProcessing = DataProcessing.getInstance(getApplicationContext());
        mDataProcessing.setOnRateListener(mOnRateListener);

        // Heart-rate readings come back through mOnRateListener, which sends this same command
        // again after each reading.
        mWriteCommand.sendRateTestCommand(2);

        sharedPreferences = new SharedPreferencesUtil(this);
        weight = sharedPreferences.getString("weight");
        // An empty or missing weight falls back to 60, so the parseDouble in uploadStep gets a
        // number.
        if (TextUtils.isEmpty(weight)) {
            weight = "60";
        }
        this.initView();
        this.initComponent();
    }

    /**
     * Applies the bundled font to the five readouts and starts the countdown; the first message 0
     * is due one second later.
     */
    private void initView() {
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/impact.ttf");
        mDistance.setTypeface(face);
        mSpeed.setTypeface(face);
        mTime.setTypeface(face);
        mRate.setTypeface(face);
        mCalorie.setTypeface(face);
        animation = AnimationUtils.loadAnimation(this, R.anim.count_down_exit);
        mCountDown.startAnimation(animation);
        handler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * Sets up the map without zoom buttons and with the my-location layer, then starts the
     * location client, whose fixes arrive at MyLocationListener.
     */
    private void initComponent() {
        bmapView = (MapView) findViewById(R.id.bmapView_time);

        mBaiduMap = bmapView.getMap();
        bmapView.showZoomControls(false);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Kept so locateAndZoom does not undo the user's zoom on every fix.
                mCurrentZoom = status.zoom;
            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }
        });
        entityName = sharedPreferences.getString("user_id");
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        mLocationClient.start();
    }

    /**
     * Device_Sensors mode uses GPS only. bd09ll gives coordinates in the map's own system, and a
     * 1000 ms span asks for a fix each second. The address request supplies the getAddrStr value
     * that is uploaded.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Rounds half-up to two decimals through BigDecimal. For example, 1236 m / 1000 = 1.236
     * becomes 1.24.
     */
    private Double TransForm(Double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Receives one fix per scan span. Non-GPS fixes only show a searching toast; GPS fixes either
     * look for a stable start point or extend the track.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // bmapView is null after onDestroy, so fixes that arrive late are ignored.
            if (location == null || bmapView == null) {
                return;
            }
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                if (isFirstLoc) {
                    // Returns null until three close fixes in a row are seen. It uses points as
                    // its buffer and empties it on success, so the start point is then added
                    // alone.
                    LatLng ll = getMostAccuracyLocation(location);
                    if (null != ll) {
                        isFirstLoc = false;
                        points.add(ll);
                        last = ll;
                        locateAndZoom(location, ll);
                        // After a pause the start marker is not drawn again; the resumed line
                        // starts at this fix.
                        if (neverPaused) {
                            MarkerOptions oStart = new MarkerOptions();
                            oStart.position(points.get(0));
                            oStart.icon(startBD);
                            mBaiduMap.addOverlay(oStart);
                        }
                    }
                } else {
                    address = location.getAddrStr();
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    // Moves under 5 m count as jitter: nothing is added and last stays put, so
                    // small steps can add up to 5 m over several fixes.
                    if (DistanceUtil.getDistance(last, ll) < 5) {

                    } else {
                        // Example: a fix 12.4 m from last adds 12.4 to meter and becomes the new
                        // last.
                        double distance = DistanceUtil.getDistance(last, ll);
                        meter += distance;
                        points.add(ll);
                        last = ll;
                        latLngs += ll.latitude + "," + location.getLongitude()
                                + ",";
                        if (!isDot) {
                            isDot = true;
                            // mark the point where the run resumed after a pause
                            latLngs += ll.latitude + ","
                                    + location.getLongitude() + ",a";
                        }
                        float speed = location.getSpeed();
                        // The total is posted to the handler as message 1, which formats and shows
                        // it.
                        Message mg = new Message();
                        Bundle bl = new Bundle();
                        bl.putFloat("speed", speed);
                        bl.putDouble("meter", meter);
                        mg.setData(bl);
                        mg.what = 1;
                        handler.sendMessage(mg);
                        locateAndZoom(location, ll);
                        // While neverPaused is true the map is cleared and redrawn with only the
                        // start marker and one polyline. Pausing sets neverPaused to false for the
                        // rest of the run.
                        if (neverPaused) {
                            mBaiduMap.clear();
                            MarkerOptions oStart = new MarkerOptions();
                            oStart.position(points.get(0));
                            oStart.icon(startBD);
                            mBaiduMap.addOverlay(oStart);
                        }
                        // Drawn from the whole points list each time. After a pause the map is no
                        // longer cleared, so earlier lines stay visible.
                        OverlayOptions ooPolyline = new PolylineOptions()
                                .width(13).color(0xAAFF0000).points(points);
                        mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);

                    }
                }
            } else {
                Toast.makeText(StartRunningActivity.this,
                        "GPS信号搜索中，请稍后...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves the my-location dot to the fix and animates the camera there at mCurrentZoom. The
     * direction comes from mCurrentDirection, which stays 0 in this code.
     */
    private void locateAndZoom(final BDLocation location, LatLng ll) {
        mCurrentLat = location.getLatitude();
        mCurrentLon = location.getLongitude();
        locData = new MyLocationData.Builder().accuracy(0)
                .direction(mCurrentDirection).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);
        builder = new MapStatus.Builder();
        builder.target(ll).zoom(mCurrentZoom);

        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
    }

    /**
     * Filters the start point. Fixes with a radius over 40 m are dropped, and a fix over 10 m from
     * last restarts the buffer. Trace from the start: A is far from (0,0), so last becomes A and
     * the buffer empties; B and C, within 10 m, fill it to two; D makes three and is returned.
     */
    private LatLng getMostAccuracyLocation(BDLocation location) {
        if (location.getRadius() > 40) {
            return null;// 定位精度超过40米则舍弃
        } else {
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            if (DistanceUtil.getDistance(last, ll) > 10)
            // 如果两点的距离大于10米，抛弃
            {
                last = ll;
                points.clear();// 扔掉上一个点
                return null;
            } else {
                // 否则累计该点，满三个点则定位成功
                points.add(ll);
                last = ll;
                if (points.size() >= 3) {
                    points.clear();
                    return ll;
                } else {
                    // 小于3个时，继续等待第三个点
                    return null;
                }
            }
        }
    }

    /**
     * Replays the exit animation for each countdown number; reset lets the same Animation start
     * over.
     */
    public void small() {
        animation.reset();
        mCountDown.startAnimation(animation);
    }

    /**
     * Lives on the main thread. Message 0 is the countdown, 1 refreshes distance, speed and
     * calories, and 2 is the run clock tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // getCount decrements first, and it starts the clock when count reaches 0 or
                    // below.
                    mCountDown.setText(getCount() + "");
                    if (count >= 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    small();
                    break;
                case 1:
                    Double meter = msg.getData().getDouble("meter");
                    kilometre = TransForm(meter / 1000);
                    // Average speed comes from total distance and the run clock, not from the GPS
                    // speed in the bundle. For example, 2.00 km after 600000 ms gives 2.00 / (600
                    // / 3600.0) = 12.0 km/h. The timer > 0 check guards the division.
                    double speed = timer > 0 ? kilometre / ((timer / 1000) / 3600.0) : 0;
                    speedKmh = TransForm(speed);
                    if (speedKmh != 0) {
                        mSpeed.setText("" + String.valueOf(speedKmh));
                    } else {
                        mSpeed.setText("0.00");
                    }
                    if (kilometre != 0) {
                        mDistance.setText("" + String.valueOf(kilometre));
                        // On-screen calories use a flat 60 per km, so 1.50 km shows 90.0; the
                        // uploaded power uses the stored weight instead.
                        mCalorie.setText(""
                                + DataUtil.formatDouble(kilometre * 60, 1));
                    } else {
                        mDistance.setText("0.00");
                    }
                    break;
                case 2:
                    // The tick chain keeps running while paused; only the clock stops advancing,
                    // so resuming needs no restart. onDestroy removes it.
                    if (!isStopCount) {
                        // Each tick adds one second to the clock, and countTimer below schedules
                        // the next tick.
                        timer += 1000;
                        timeStr = TimeUtil.getFormatTime(timer);
                        mTime.setText(timeStr + "");
                    }
                    countTimer();
                    break;
                default:
                    break;
            }
        }
    };
    private int tempRate;
    long stepTime;
    long next1;
    private Runnable TimerRunnable = new Runnable() {
        @Override
        public void run() {}
    };
    private LatLng next;
    long startTime = 0;
    /**
     * Heart-rate callback from the SDK. The value is copied into tempRate, and the text update
     * goes through runOnUiThread along with the next test command.
     */
    private RateChangeListener mOnRateListener = new RateChangeListener() {

        @Override
        public void onRateChange(int rate, int status) {
            tempRate = rate;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRate.setText(tempRate + "");
                    mWriteCommand.sendRateTestCommand(2);
                }
            });
        }
    };

    /**
     * When the count reaches 0 or below, it hides the countdown overlay, records the start time
     * for upload, drops pending countdown messages and posts a clock tick.
     */
    private int getCount() {
        count--;
        if (count <= 0) {
            mFrameLayout.setVisibility(View.GONE);
            mStartTime = new Date();
            handler.removeMessages(0);
            countTimer();
        }
        return count;
    }

    /**
     * Posts a clock tick 2000 ms ahead. It is called from getCount and again from each tick.
     */
    private void countTimer() {
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    @Event(value = { R.id.iv_open, R.id.running_image_stop,
            R.id.running_image_continue, R.id.running_image_finish }, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_open:
                if (panelsShown == true) {
                    mLinear1.setVisibility(View.GONE);
                    mLinear3.setVisibility(View.GONE);
                    mOpen.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_off));
                    panelsShown = false;
                } else {
                    mLinear1.setVisibility(View.VISIBLE);
                    mLinear3.setVisibility(View.VISIBLE);
                    mOpen.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_open));
                    panelsShown = true;
                }
                break;
            case R.id.running_image_stop:
                // Resume: restarts location, lets the clock advance again and clears isDot so the
                // next track point is marked.
                if (!isPause) {
                    if (mLocationClient != null && !mLocationClient.isStarted()) {
                        mLocationClient.start();
                    }
                    isPause = true;
                    isStopCount = false;
                    isDot = false;
                    runningStop.setImageResource(R.drawable.ic_pause);
                } else {
                    // Pause: stops location, empties the polyline points and sends the next fix
                    // back through the start-point filter. neverPaused goes false, so later fixes
                    // no longer clear the map. These steps happen only if the client was running.
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        mLocationClient.stop();
                        points.clear();
                        isFirstLoc = true;
                        neverPaused = false;
                    }
                    isPause = false;
                    isStopCount = true;
                    runningStop.setImageResource(R.drawable.ic_continue);
                }
                break;
            case R.id.running_image_finish:
                // Runs over 0.03 km (30 m) get the save dialog, where confirming stamps the end
                // time and uploads. Shorter runs get a dialog whose cancel button leaves without
                // saving and whose other button returns to the run.
                if (kilometre > 0.03) {
                    dialog = new ConfirmDialog(this, R.layout.dialog_run_back2);
                    dialog.show();
                    dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                        @Override
                        public void doUpdate() {
                            mEndTime = new Date();
                            uploadStep();
                        }

                        @Override
                        public void doCancel() {
                            dialog.dismiss();
                        }
                    });
                } else {
                    dialog = new ConfirmDialog(this, R.layout.dialog_run_back);
                    dialog.show();
                    dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                        @Override
                        public void doUpdate() {
                            dialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            dialog.dismiss();
                            StartRunningActivity.this.finish();
                        }
                    });
                }

                break;
            case R.id.running_image_continue:
                // Only restarts location; the clock and pause flags are left as they are.
                if (mLocationClient != null && !mLocationClient.isStarted()) {
                    mLocationClient.start();
                }
                break;
        }
    }

    private void stopTime() {

    }

    /**
     * Builds the form for the track endpoint from the run totals. Times use yyyy-MM-dd HH:mm:ss,
     * time is the clock in ms, and power is kilometre times weight rounded, so 2.50 km at 60 gives
     * 150.0.
     */
    @SuppressLint("SimpleDateFormat")
    private void uploadStep() {
        // 卡路里计算规则
        Double power = kilometre * (Double.parseDouble(weight));
        SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userId", entityName);
        // mStartTime comes from getCount and mEndTime from the save dialog's confirm.
        map.put("startTime", fromat.format(mStartTime));
        map.put("endTime", fromat.format(mEndTime));
        map.put("length", kilometre + "");
        map.put("speed", speedKmh + "");
        map.put("power", TransForm(power) + "");
        map.put("time", timer + "");
        map.put("address", address);
        String track = latLngs;
        if (track.length() > 0) {
            // Drops the trailing separator from the copy sent; latLngs keeps it, so points recorded
            // before a retry join the track. With an empty track an empty string is sent.
            track = track.substring(0, track.length() - 1);
        }
        map.put("latLng", track);

        XUtil.Post(AppConfig.getTrack(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                Gson gson = new Gson();
                UpLoadBoolean relt = gson.fromJson(result,
                        UpLoadBoolean.class);
                // Only a result of 1 closes the dialog and the screen; any other value leaves both
                // open so the user can save again.
                if (relt.getResult() == 1) {
                    dialog.dismiss();
                    StartRunningActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // The run is kept and the dialog stays open, so the user can save it again.
                Toast.makeText(StartRunningActivity.this, "网络连接超时，请检查网络!",
                        Toast.LENGTH_SHORT).show();
            }

        });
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
        mHandler.removeCallbacks(TimerRunnable);
        // Stops the countdown and the run clock's tick chain, which re-posts itself.
        handler.removeCallbacksAndMessages(null);
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        // The listener is unregistered after the client stops. Then the map layer is disabled, the
        // map view destroyed, and bmapView set to null for the listener's check.
        mLocationClient.unRegisterLocationListener(myListener);
        mBaiduMap.setMyLocationEnabled(false);
        bmapView.getMap().clear();
        bmapView.onDestroy();
        bmapView = null;
        startBD.recycle();
        finishBD.recycle();
        if (mWriteCommand != null) {
            // Sends the rate test command with 1, where onCreate and each reading sent 2.
            mWriteCommand.sendRateTestCommand(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the run can only be left through the finish button's
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
