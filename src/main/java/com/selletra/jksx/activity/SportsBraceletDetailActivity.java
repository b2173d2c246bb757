/*
 * Shows live data from a wristband connected over Bluetooth LE through the yc pedometer SDK: steps
 * with derived distance and calories, heart rate, sleep and battery, and it posts each step update
 * to the server. Creating the activity connects to the address in the launch intent and shows a
 * progress dialog. SDK callbacks (OnResult, the change listeners, broadcasts, the firmware server
 * callback) only store values or post codes to the main-thread handler. The handler then sends the
 * next sync command or updates the views. Status 10 from the SDK dismisses the dialog, and
 * onDestroy unregisters the receiver and disconnects.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DataUtil;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.SleepChangeListener;
import com.yc.pedometer.sdk.StepChangeListener;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CalendarUtils;
import com.yc.pedometer.utils.GlobalVariable;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_sports_bracelet_detail)
public class SportsBraceletDetailActivity extends BaseActivity implements ICallback, ServiceStatusCallback, OnServerCallbackListener {

    /**
     * Log tag used by every Log call here and in the anonymous listeners.
     */
    private static final String TAG = SportsBraceletDetailActivity.class.getSimpleName();


    /**
     * Application context, which outlives this activity; it is handed to the SDK singletons and
     * used for the settings preferences.
     */
    private Context mContext;

    private BluetoothLeService mBluetoothLeService;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * SDK objects fetched or created once in initView and shared by the handler, listeners and
     * callbacks; none is null after initView except mBluetoothLeService.
     */
    private UTESQLOperate mySQLOperate;
    private BLEServiceOperate mBLEServiceOperate;
    private DataProcessing mDataProcessing;
    private WriteCommandToBLE mWriteCommand;
    private Updates mUpdates;


    @ViewInject(R.id.iv_connect)
    private ImageView iv_connect;

    @ViewInject(R.id.iv_dianchi)
    private ImageView iv_dianchi;

    @ViewInject(R.id.tv_step)
    private TextView mStep;

    @ViewInject(R.id.tv_distance)
    private TextView mDistance;

    @ViewInject(R.id.tv_calories)
    private TextView mCalories;

    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;

    @ViewInject(R.id.tv_deep)
    private TextView tv_deep;

    @ViewInject(R.id.tv_light)
    private TextView tv_light;

    @ViewInject(R.id.tv_awake)
    private TextView tv_awake;

    @ViewInject(R.id.tv_dianchi)
    private TextView tv_dianchi;


    //传感器
    private SensorManager sensorManager;
    /**
     * Step counter sensor from the phone; it stays null on devices without one, and the step
     * listener then zeroes the uploaded phone step count.
     */
    private Sensor countSensor;

    //常量
    private final int UPDATE_STEP_UI_MSG = 0;
    /**
     * Message codes for the handler's what field; they must stay distinct because the switch uses
     * them as case labels and Java rejects duplicate constants.
     */
    private final int DISCONNECT_MSG = 0x12;
    private final int CONNECTED_MSG = 0x13;
    private final int UPDATE_RATE_UI_MSG = 0x17;
    private final int SYNC_RATE_MSG = 0x14;
    private final int RATE_SYNC_FINISH_MSG = 0x15;
    private final int OFFLINE_STEP_SYNCING = 1;
    private final int OFFLINE_STEP_SYNC_OK = 2;
    private final int UPDATE_SLEEP_UI_MSG = 3;
    private final int SERVER_CALL_BACK_OK_MSG = 4;
    private final int SYNC_DATA = 5;
    private final int GET_BLE_BATTERY_OK = 6;
    private final int SYNC_TIME_OK = 7;

    /**
     * Local preferences wrapper that supplies user_id and the saved phone step count, both read
     * once in initView and sent with every upload.
     */
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    private int step;
    private String model;
    /**
     * Last heart rate from the SDK, written on the listener's thread and shown when
     * UPDATE_RATE_UI_MSG reaches the handler.
     */
    private int tempRate = 70;
    private int tempStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View injection has to run before initView, because initView sets typefaces on the
        // injected step, calories and distance views.
        x.view().inject(this); //注入view和事件
        initView();
    }

    /**
     * 启动本页面
     *
     * @param context 上下文
     * @param name 蓝牙名
     * @param address 蓝牙地址
     */
    public static void start(Context context, String name, String address) {
        // Name and address go in as extras that initView reads; with FLAG_ACTIVITY_SINGLE_TOP an
        // instance already on top gets the intent through onNewIntent, so no new connect is made.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("address", address);
        intent.setClass(context, SportsBraceletDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 手环初始化
     */
    @SuppressLint("InlinedApi")
    private void initView() {
        // An empty model string is replaced with "not" so the server always gets a non-empty
        // phoneType.
        model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {

            model = "not";
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        step = sharedPreferences.getInt("step");
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        mStep.setTypeface(face);
        mCalories.setTypeface(face);
        mDistance.setTypeface(face);
        mContext = getApplicationContext();
        sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        editor = sp.edit();
        mySQLOperate = UTESQLOperate.getInstance(mContext);
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        // The status callback is set before getBleService, so that a service that is not ready yet
        // (null here) can still be picked up later in OnServiceStatuslt.
        mBLEServiceOperate.setServiceStatusCallback(this);
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        if (mBluetoothLeService != null)
            mBluetoothLeService.setICallback(this);
        // Registers for battery and version broadcasts; onDestroy unregisters the same receiver,
        // so the two calls must stay paired.
        mRegisterReceiver();
        mDataProcessing = DataProcessing.getInstance(mContext);
        mDataProcessing.setOnStepChangeListener(mOnStepChangeListener);
        mDataProcessing.setOnSleepChangeListener(mOnSleepChangeListener);
        mDataProcessing.setOnRateListener(mOnRateListener);
        mWriteCommand = new WriteCommandToBLE(mContext);
        mUpdates = Updates.getInstance(mContext);
        // Updates posts its results to this handler; OnServerCallback then turns a server reply
        // into SERVER_CALL_BACK_OK_MSG.
        mUpdates.setHandler(handler);
        mUpdates.registerBroadcastReceiver();
        mUpdates.setOnServerCallbackListener(this);
        String name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        Log.i(TAG, "name:" + name + ",address:" + address);
        // Connecting starts the SDK callback chain in OnResult; the dialog below is only dismissed
        // when status 10 arrives as SYNC_TIME_OK.
        mBLEServiceOperate.connect(address);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("同步数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void mRegisterReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(GlobalVariable.READ_BATTERY_ACTION);
        mFilter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Version replies are only logged, and only when the is_rk_platform_sp flag is set in
            // the settings preferences.
            if (action.equals(GlobalVariable.READ_BLE_VERSION_ACTION)) {
                String version = intent.getStringExtra("get_ble_version");
                // 判断是否是RK平台,增强版平台
                if (sp.getBoolean("is_rk_platform_sp", false)) {
                    Log.i(TAG, "version:" + version);
                }
            } else if (action.equals(GlobalVariable.READ_BATTERY_ACTION)) {
                // Chooses an icon by level: 75 gives ic_dianchi1, 40 gives ic_dianchi3, and 20 or
                // below gives ic_dianchi2. A missing extra gives -1, which falls into the last
                // branch and shows "-1%".
                int battery = intent.getIntExtra("get_ble_battery", -1);
                if (battery > 60) {

                    tv_dianchi.setText(battery + "%");
                    iv_dianchi.setImageDrawable(getResources().getDrawable(R.drawable.ic_dianchi1));
                } else if (battery <= 60 && battery > 20) {
                    tv_dianchi.setText(battery + "%");
                    iv_dianchi.setImageDrawable(getResources().getDrawable(R.drawable.ic_dianchi3));
                } else if (battery <= 20) {
                    tv_dianchi.setText(battery + "%");
                    iv_dianchi.setImageDrawable(getResources().getDrawable(R.drawable.ic_dianchi2));
                }

                Log.i(TAG, "battery:" + battery);
            }
        }
    };

    /**
     * Created during field initialisation on the main thread, so every message, and with it every
     * view update and command sent from here, runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Re-read from the settings preferences on each message; only the SYNC_DATA case uses
            // it, and it skips the step sync while the flag is false.
            boolean ble_connecte = sp.getBoolean(
                    "ble_connected", false);

            switch (msg.what) {

                case SYNC_TIME_OK:
                    // Reaches this case when OnResult sees status 10. It asks for the firmware
                    // version, whose reply comes back through mReceiver, and it ends the progress
                    // dialog started in initView.
                    mWriteCommand.sendToReadBLEVersion();//获取手环版本
                    progressDialog.dismiss();
                    Toast.makeText(SportsBraceletDetailActivity.this, "数据同步完成", Toast.LENGTH_SHORT).show();
                    break;

                case SYNC_RATE_MSG:
                    Log.i(TAG, "同步心率");
                    // Sent when OnResult sees status 5; the rate data that comes back arrives
                    // through mOnRateListener.
                    mWriteCommand.syncAllRateData();
                    break;
                case UPDATE_RATE_UI_MSG:
                    tv_rate.setText(tempRate + "bmp");
                    break;
                case SYNC_DATA:
                    if (ble_connecte) {
                        Log.i(TAG, "同步");

                        // Sent for status 6; the step result comes back through
                        // mOnStepChangeListener.
                        mWriteCommand.syncAllStepData();
                    }
                    break;
                case GET_BLE_BATTERY_OK:
                    // 请求读取手环电量
                    mWriteCommand.sendToReadBLEBattery();
                    break;
                case OFFLINE_STEP_SYNC_OK:
                    // Status 2 chains sleep sync after the step sync; new sleep data then triggers
                    // onSleepChange and UPDATE_SLEEP_UI_MSG.
                    mWriteCommand.syncAllSleepData();
                    break;
                case UPDATE_SLEEP_UI_MSG:
                    // 睡眠数据有变化，读取睡眠数据并展示
                    querySleepInfo();
                    break;
                case SERVER_CALL_BACK_OK_MSG:
                    // The local firmware version defaults to "0" when never stored; of the
                    // returned statuses, only 3 gives user feedback, and the rest are just logged.
                    String localVersion = sp.getString("img_local_version_name",
                            "0");
                    int status = mUpdates.getBLEVersionStatus(localVersion);
                    Log.d(TAG, "固件升级 VersionStatus =" + status);

                    if (status == 3) {

                        Toast.makeText(mContext, "手环已是最新版本", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case CONNECTED_MSG:
                    Toast.makeText(SportsBraceletDetailActivity.this, "蓝牙连接", Toast.LENGTH_SHORT).show();
                    iv_connect.setImageDrawable(getResources().getDrawable(R.drawable.ic_connect));

                    break;
                case DISCONNECT_MSG:
                    Toast.makeText(SportsBraceletDetailActivity.this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    iv_connect.setImageDrawable(getResources().getDrawable(R.drawable.ic_ununited));
                    break;
            }
        }
    };

    /**
     * Runs outside the UI thread, so it only stores the values and leaves the view update to the
     * handler.
     */
    private RateChangeListener mOnRateListener = new RateChangeListener() {

        @Override
        public void onRateChange(int rate, int status) {

            tempRate = rate;
            tempStatus = status;
            handler.sendEmptyMessage(UPDATE_RATE_UI_MSG);
        }
    };

    private SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {
        @Override
        public void onSleepChange() {

            // Carries no data; the handler reads the sleep record back from the SDK database in
            // querySleepInfo.
            handler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {
        @Override
        public void onStepChange(StepOneDayAllInfo mStepOneDayAllInfo) {
            Log.i(TAG, "手环step:" + mStepOneDayAllInfo.getStep());
            if (mStepOneDayAllInfo != null) {
                final int belsteps = mStepOneDayAllInfo.getStep();

                // The step count is copied into a final local so the runnable can use it; the
                // views and the upload both run on the UI thread.
                SportsBraceletDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startAnimator(belsteps);
                        if (countSensor == null) {
                            // Without a phone step sensor, the uploaded phone step count is forced
                            // to 0 instead of the saved preference value.
                            step = 0;
                        }
                        //上传服务器
                        uploadingSteps(belsteps);

                    }
                });
            }
        }
    };


    //点击事件的布置
    @Event(value = {R.id.ib_left_top_bar, R.id.ib_right_top_bar, R.id.ll_share}, type = View.OnClickListener.class)
    private void onClick(View view) {
        // ll_share is also registered for clicks but falls to the default branch, so tapping it
        // does nothing.
        switch (view.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.ib_right_top_bar: //设置
                SportsBraceletSetActivity.start(this);
                break;
            default:
                break;
        }
    }

    public void startAnimator(int progress) {
        // Distance in km is steps × 0.68 m / 1000; 10000 steps gives 6.8 km, and calories are that
        // distance × 60, giving 408.0.
        double per_distance = 0.68;// 每一步按0.68米计算
        double distance = per_distance * progress / 1000; // 总距离，单位是公里
        // The distance is formatted to two places before it is shown and before the calorie figure
        // is computed from it.
        distance = DataUtil.formatDouble(distance, 2);
        mStep.setText(progress + "");
        mDistance.setText(distance + "");
        mCalories.setText((DataUtil.formatDouble(distance * 60, 1))+"");
    }

    /**
     * 查询睡眠详情
     */
    private void querySleepInfo() {
        // 从数据库读取UI页面要显示的睡眠详情数据
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils.getCalendar(0));
        // The deep and light sleep values are split into hours and minutes by dividing by 60; a
        // deepTime of 135 shows as "2 hour 15 minute" using the string resources.
        int deepTime, lightTime, awakeCount, sleepTotalTime;
        if (sleepTimeInfo != null) {
            deepTime = sleepTimeInfo.getDeepTime();// 深睡时间长度
            lightTime = sleepTimeInfo.getLightTime();// 浅睡时间长度
            awakeCount = sleepTimeInfo.getAwakeCount();// 醒来次数
            sleepTotalTime = sleepTimeInfo.getSleepTotalTime(); // 总睡眠时间
            // These three array getters are called but their results are not used; only the totals
            // feed the views.
            sleepTimeInfo.getSleepStatueArray(); // 睡眠状态数组
            sleepTimeInfo.getDurationTimeArray(); // 一个睡眠状态维持的时长数组
            sleepTimeInfo.getTimePointArray(); // 睡眠状态改变时的时间戳数组

            double total_hour = sleepTotalTime / 60f;
            DecimalFormat df = new DecimalFormat("0.0");
            int deep_hour = deepTime / 60;
            int deep_minute = deepTime - deep_hour * 60;
            int light_hour = lightTime / 60;
            int light_minute = lightTime - light_hour * 60;
            int active_count = awakeCount;

            if (df.format(total_hour).equals("0.0")) {
            }

            tv_deep.setText(deep_hour + " " + mContext.getResources().getString(R.string.hour) + " " + deep_minute + " " + mContext.getResources().getString(R.string.minute));
            tv_light.setText(light_hour + " " + mContext.getResources().getString(R.string.hour) + " " + light_minute + " " + mContext.getResources().getString(R.string.minute));
            tv_awake.setText(active_count + " " + mContext.getResources().getString(R.string.count));

        } else {
            // When the database has no record, all three views show zero in fixed Chinese text
            // rather than the string resources used above.
            tv_deep.setText("0 时 0 分");
            tv_light.setText("0 时 0 分");
            tv_awake.setText("0 次");
        }

    }

    /**
     * 手环回调结果
     */
    @Override
    public void OnResult(boolean isSuc, int serviceStatus) {
        // Maps SDK status codes to handler messages, so the sync steps run on the UI thread. The
        // codes used are 2, 6, 5, 10, 23, 19 and 20, and every other code is ignored.
        if (serviceStatus == 2) {
            handler.sendEmptyMessage(OFFLINE_STEP_SYNC_OK);
        } else if (serviceStatus == 1) {

        } else if (serviceStatus == 6) {
            handler.sendEmptyMessage(SYNC_DATA);

        } else if (serviceStatus == 7) {

        } else if (serviceStatus == 4) {

        } else if (serviceStatus == 5) {
            handler.sendEmptyMessage(SYNC_RATE_MSG);

        } else if (serviceStatus == 37) {

        } else if (serviceStatus == 10) {
            handler.sendEmptyMessage(SYNC_TIME_OK);

        } else if (serviceStatus == 22) {

        } else if (serviceStatus == 23) {
            handler.sendEmptyMessage(GET_BLE_BATTERY_OK);

        } else if (serviceStatus == 19) {
            // Statuses 19 and 20 only change the toast and the connection icon; the ble_connected
            // flag read by the handler comes from the settings preferences.
            handler.sendEmptyMessage(DISCONNECT_MSG);

        } else if (serviceStatus == 20) {
            handler.sendEmptyMessage(CONNECTED_MSG);

        } else if (serviceStatus == 21) {

        } else if (serviceStatus == 23) {

            handler.sendEmptyMessage(RATE_SYNC_FINISH_MSG);

        }
    }

    @Override
    public void OnDataResult(boolean isSuc, int serviceStatus, byte[] data) {
    }

    @Override
    public void onCharacteristicWriteCallback(int status) {
    }

    @Override
    public void onControlDialCallback(boolean isSuc, int clockType, int alarmHour) {
    }

    @Override
    public void onIbeaconWriteCallback(boolean isSuc, int index, int count, String iBeanName) {
    }

    @Override
    public void onQueryDialModeCallback(boolean isSuc, int oldDialMode, int currentDialMode, int timeDialOffsetMinute) {
    }

    @Override
    public void onSportsTimeCallback(boolean isSuc, String openSportsTimeFunction, int timingMeasurementTimer, int closeSportsTimeFunction) {
    }

    /**
     * 升级
     */
    @Override
    public void OnServerCallback(int status) {
        // The status argument is ignored; the handler works out the version state itself from
        // getBLEVersionStatus.
        handler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);

    }

    /***********************蓝牙服务状态************************/
    @Override
    public void OnServiceStatuslt(int status) {

        // When status 39 arrives and initView found no service, the service is fetched again here
        // and this activity is attached as its ICallback.
        if (status == 39) {
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                mBluetoothLeService.setICallback(this);
            }
        }
    }

    /**
     * 上传服务器
     *
     * @param belsteps
     */
    private void uploadingSteps(final int belsteps) {
        //上传服务器
        Map<String, Object> map = new HashMap<>();
        // Sends both counts: steps is the phone value from preferences (0 without a step sensor),
        // and wristSteps is the count from the band.
        map.put("userId", userId);
        map.put("steps", step);
        map.put("isApple", false);
        map.put("wristSteps", belsteps);
        map.put("phoneType", model);
        Log.i(TAG, "手机步数:" + step);
        Log.i(TAG, "蓝牙步数:" + belsteps);
        Log.i(TAG, "手机型号:" + model);
        Log.i(TAG, "UserId:" + userId);
        // Posted on every step change from the band; the result and any error are only logged, and
        // nothing is retried.
        XUtil.Post(AppConfig.getSyncRank(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in mRegisterReceiver, then disconnects the band that
        // initView connected.
        unregisterReceiver(mReceiver);
        //释放资源 退出蓝牙
        mBLEServiceOperate.disConnect();
    }
}
