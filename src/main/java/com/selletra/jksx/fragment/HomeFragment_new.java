/*
 * Shows the home screen of a running app: the user's avatar, name, rank, a step count on a
 * circular progress bar, and distance, calorie and quan figures derived from that count. On view
 * creation the fragment injects its views and reads preferences. Once the activity exists, it
 * posts the stored user id to the home URL and, on a successful reply, fills the header, animates
 * the server step count and registers for the phone's step counter. It also registers a listener
 * with the wristband SDK. The sensor and band paths each redraw only when their own count exceeds
 * the other's, and only the band path uploads its count to the rank sync URL.
 */
package com.selletra.jksx.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.StartRunningActivity;
import com.selletra.jksx.bean.User;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DataUtil;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.CircleProgressBar;
import com.selletra.jksx.view.NumberRunningTextView;
import com.selletra.jksx.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.StepChangeListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as both the screen and the step counter listener, so the sensor callbacks and the band
 * callback write to the same step fields.
 */
public class HomeFragment_new extends Fragment implements SensorEventListener {
    @ViewInject(R.id.start)
    private TextView mStart;
    @ViewInject(R.id.set_head)
    private RoundImageView mUserHead;
    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_order)
    private TextView mUserRank;

    private static final String TAG = HomeFragment_new.class.getSimpleName();
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.tv_quan)
    private TextView tv_quan;
    @ViewInject(R.id.tv_calorie)
    private TextView tv_calorie;
    @ViewInject(R.id.start)
    private TextView startStep;
    @ViewInject(R.id.numberText)
    private NumberRunningTextView tvNum;
    @ViewInject(R.id.circleProgressBar)
    private CircleProgressBar mAbProgressBar;
    @ViewInject(R.id.maxText)
    private TextView maxText;
    /**
     * Daily goal in steps: initView replaces it with the "set_step" preference, and a stored 0
     * restores the default of 10000.
     */
    private int max = 10000;

    private View view;
    private SensorManager sensorManager;
    /**
     * Step count from the phone sensor, reported relative to initial and clamped at 0. The band
     * callback compares against it.
     */
    private int steps = 0;
    private int initSteps = 0;//服务器返回的步数
    private int progress = 0;
    private Boolean isSensor = false;
    private static long end = 0;
    private static long start = 0;
    private int nowSteps = 0;
    /**
     * Latest count reported by the band. onSensorChanged compares against it, so whichever source
     * is higher wins the display.
     */
    private int BELSteps = 0;
    private boolean step_state;
    private SharedPreferencesUtil sharedPreferences;
    /**
     * Mode flags for startAnimator: INIT_STEPS uses setContent and animates the ring up from 0,
     * START_STEPS uses setText and sets the ring directly.
     */
    private static final int INIT_STEPS = 1;
    private static final int START_STEPS = 2;
    //服务器返回的步数
    private int initial;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be injected before initView runs, because initView writes to the injected
        // text views.
        view = inflater.inflate(R.layout.fragment_home_1, container, false);
        //xUtils注入view
        x.view().inject(this, view);
        //初始化SP
        initView();
        //关闭自动统计Activity页面生命周期
        MobclickAgent.openActivityDurationTrack(false);
        return view;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the activity exists, because both calls use getActivity(). The server reply
        // arrives later, so the band listener is usually registered first.
        initUser();
        initBEL();
    }

    public void setStep() {

    }

    public void setHead() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment_new");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Automatic activity tracking is turned off in onCreateView, so the fragment reports its
        // own page start here and page end in onPause under the same name.
        MobclickAgent.onPageStart("HomeFragment_new");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The step sensor is registered when the user's data arrives; it is released with the
        // screen.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    //开始跑步
    @Event(type = View.OnClickListener.class, value = {R.id.start})
    private void onClick(View view) {
        // Running needs GPS. When the GPS provider is off, the fragment shows a toast and opens
        // the system location settings instead of starting the run.
        switch (view.getId()) {
            case R.id.start:
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    StartRunningActivity.start(getActivity());
                } else {
                    //跳转设置开启GPS
                    Toast.makeText(getActivity(), "请开启GPS！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    //-----------------------------------------蓝牙手环-------------------------------------
    private DataProcessing mDataProcessing;
    private int mDetector = 0;
    /**
     * Band path: stores the band's count, then on the UI thread redraws and uploads it only when
     * it beats the sensor count. In that case it writes "step_state" false, and the sensor path
     * writes it back to true.
     */
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {

        @Override
        public void onStepChange(StepOneDayAllInfo stepInfo) {
            Log.i(TAG, "BELSteps:" + stepInfo.getStep());
            if (stepInfo != null) {
                BELSteps = stepInfo.getStep();
            }
            // The band keeps this listener after the screen has closed.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (BELSteps > steps) {
                        sharedPreferences.putBoolean("step_state", false);
                        startAnimator(BELSteps, START_STEPS);
                        uploadingSteps(BELSteps);
                    }
                }
            });

        }
    };

    /**
     * DataProcessing is a singleton taking the application context. Setting the listener routes
     * band step updates into mOnStepChangeListener.
     */
    private void initBEL() {
        //实例化
        mDataProcessing = DataProcessing.getInstance(getActivity().getApplicationContext());
        //设置获取运动步数，距离，消耗卡路里数据的回调监听
        mDataProcessing.setOnStepChangeListener(mOnStepChangeListener);
    }

    //---------------------------------------------------------------------------------
    //获取用户信息
    private void initUser() {
        // Sends the stored user id. The reply is parsed as a User, and nothing changes on screen
        // unless its result is 1.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        XUtil.Post(AppConfig.getHomeUrl(), map, new MyCallBack<String>() {
            public void onSuccess(final String result) {
                super.onSuccess(result);
                Log.i(TAG, "result:" + result);
                // The user may have left the screen before the reply came.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                final User user = gson.fromJson(result, User.class);
                if (user.getResult() == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressLint("InlinedApi")
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(user.getImage())) {
                                ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreview() + user.getImage(), mUserHead);
                                imageLoad.getPicture1();
                            }
                            mUserRank.setText(user.getRank() + "");
                            // getPraiseNum supplies the step count first shown. getInitial is kept
                            // as the offset the sensor reading is measured against.
                            initSteps = user.getPraiseNum();
                            initial = user.getInitial();

                            maxText.setText("目标  " + String.valueOf(max) + " 步");
                            mAbProgressBar.setMax(max);
                            mAbProgressBar.setProgress(progress);

                            // Shows the server count with the INIT_STEPS animation, sweeping the
                            // ring from 0.
                            startAnimator(initSteps, INIT_STEPS);

                            // The sensor is registered only after the reply, so initial is already
                            // set when the first sensor event computes steps. Each successful
                            // reply registers again.
                            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                            // 获得步行传感器
                            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                            // Devices without a step counter get no sensor updates, which leaves
                            // the band and server counts as the only sources.
                            if (countSensor != null) {
                                Log.i(TAG, "绑定计步监听");
                                sensorManager.registerListener(HomeFragment_new.this, countSensor, SensorManager.SENSOR_DELAY_UI);
                            }
                        }
                    });
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    //初始化view,读Sp
    @SuppressLint("InlinedApi")
    private void initView() {
        // Writes "step_state" true and reads it straight back, so step_state is true after every
        // call.
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        sharedPreferences.putBoolean("step_state", true);
        step_state = sharedPreferences.getBoolean("step_state");
        userId = sharedPreferences.getString("user_id");

        String username = sharedPreferences.getString("nick_name");
        // The name is left as it is when the stored value is the text "null".
        if (!username.equals("null")) {
            mUserName.setText(username);
        }

        max = sharedPreferences.getInt("set_step");
        if (max == 0) {
            max = 10000;
        }
        // Every text view set here receives the Impact face. fontFace1 is loaded but not applied.
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.ttf");
        mUserRank.setTypeface(fontFace);
        mStart.setTypeface(fontFace);
        Typeface fontFace1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kx.otf");
        tv_distance.setTypeface(fontFace);
        tv_quan.setTypeface(fontFace);
        tv_calorie.setTypeface(fontFace);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again re-reads preferences, so a changed goal or name takes effect, and
        // requests the user data once more.
        if (!hidden) {
            initView();
            initUser();
        }
    }

    @SuppressLint("NewApi")
    public void startAnimator(int progress, int flg) {
        if (flg == INIT_STEPS) {
            //初始化步数
            tvNum.setContent(String.valueOf(progress));
        } else {
            tvNum.setText(String.valueOf(progress));
        }
        // Converts steps to degrees of a full circle against the goal: 5000 of 10000 gives 0.5 ×
        // 360 = 180, and counts above the goal give more than 360.
        int sweep = (int) ((progress / (float) max) * 360);
        // The initial load animates from 0 over 800 ms. Later updates animate from sweep to sweep, so
        // the bar jumps to the new value.
        if (flg == INIT_STEPS) {
            ObjectAnimator animator = ObjectAnimator.ofInt(mAbProgressBar, "progress", 0, sweep);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(800);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofInt(mAbProgressBar, "progress", sweep, sweep);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(800);
            animator.start();
        }

        Double distance = 0.0;
        Double quan;
        Double calorie;
        // Distance is rounded to 2 places before calorie and quan are derived from it. For 5000
        // steps: 5000 × 0.68 / 1000 = 3.4, calorie 3.4 × 60 = 204.0, quan 3.4 / 13.7 ≈ 0.248,
        // shown as 0.25.
        distance = progress * 0.68 / 1000;
        distance = DataUtil.formatDouble(distance, 2);
        tv_distance.setText(distance + "");
        calorie = distance * 60;
        tv_calorie.setText(DataUtil.formatDouble(calorie, 1) + "");
        quan = distance / 13.7;
        tv_quan.setText(DataUtil.formatDouble(quan, 2) + "");

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            String steps_s = String.valueOf(event.values[0]);
            // Drops the fraction by cutting the float's text at the decimal point: 1234.0 becomes
            // "1234.0", then 1234.
            nowSteps = Integer.valueOf(steps_s.substring(0, steps_s.indexOf(".")));
            Log.i(TAG, "传感器返回的步数：---->" + nowSteps);
            // The step counter accumulates across sessions, so the server's initial is subtracted:
            // 12000 − 10500 gives 1500. A reading below initial shows 0.
            steps = nowSteps - initial;
            if (steps < 0) {
                steps = 0;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sensor path: redraws only when the sensor count beats the band count, and
                    // does not upload.
                    if (steps > BELSteps) {
                        sharedPreferences.putBoolean("step_state", true);
                        // With no server offset and no server count, steps would equal the raw
                        // counter total, so 0 is shown instead.
                        if (initial == 0 && initSteps == 0) {
                            startAnimator(0, START_STEPS);
                        } else {
                            startAnimator(steps, START_STEPS);
                        }
                    }
                }
            });

        }
    }

    /**
     * Accuracy changes are ignored, because only step counter values are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Posts the band count to the rank sync URL with isApple false. A successful reply changes
     * nothing on screen, and errors are only logged.
     */
    private void uploadingSteps(int belsteps) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("steps", belsteps);
        map.put("isApple", false);
        XUtil.Post(AppConfig.getSyncRank(), map, new MyCallBack<String>() {
            public void onSuccess(final String result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(result)) {
                } else {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
}
