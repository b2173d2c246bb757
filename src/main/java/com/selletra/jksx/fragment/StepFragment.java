/*
 * Drives a step-tracking screen. On creation it reads the user id, nickname and step goal from
 * shared preferences. It then posts the id to the home endpoint and, on a result of 1, fills in
 * the avatar, rank and step figures on the UI thread. The larger of the two step counts in the
 * reply goes through startAnimator, which sets the number view, sweeps the circular bar and
 * derives three stat values from that count. initView must run before initUser because the request
 * uses the userId field it sets; showing the fragment again after it was hidden repeats both
 * calls, and the start button opens the running screen only when the GPS provider is enabled.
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
import android.widget.EditText;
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
import com.yc.pedometer.sdk.DataProcessing;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 计步
 *
 * Step screen. It shows the day's step count from the server against a goal, with the distance
 * and two other values derived from it. It also opens the running screen once GPS is on.
 */
public class StepFragment extends Fragment implements SensorEventListener {

    private static final String TAG = StepFragment.class.getSimpleName();

    private DataProcessing mDataProcessing;
    /*圆形进度条*/
    @ViewInject(R.id.circleProgressBar)
    private CircleProgressBar mAbProgressBar;

    @ViewInject(R.id.set_head)
    private RoundImageView mUserHead;
    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_order)
    private TextView mUserRank;

    @ViewInject(R.id.numberText)
    private NumberRunningTextView tvNum;
    @ViewInject(R.id.et_text)
    private EditText mETtext;

    @ViewInject(R.id.start)
    private TextView mStart;

    @ViewInject(R.id.maxText)
    private TextView maxText;
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.tv_calorie)
    private TextView tv_calorie;
    @ViewInject(R.id.tv_quan)
    private TextView tv_quan;
    private View view;
    private String userId;
    private SensorManager sensorManager;

    /**
     * These are passed as the when argument of startAnimator: INIT_STEPS selects the first-load
     * path that animates from zero, and any other value, such as START_STEPS, selects the path
     * without a visible sweep.
     */
    private static final int INIT_STEPS = 1;    //初始步数
    private static final int START_STEPS = 2;

    private int wristSteps; //健康手环步数
    /**
     * Step goal. The 10000 here is replaced in initView by the stored set_step value, which falls
     * back to 10000 when it reads 0, so the divisor in startAnimator is nonzero once initView has
     * run.
     */
    private int max = 10000;
    private int steps = 0;
    private int initSteps = 0;
    private SharedPreferencesUtil sharedPreferences;
    /**
     * Written to the bar as its progress each time user data arrives, just before startAnimator
     * animates the bar to the new value.
     */
    private int progress = 0;

    private Boolean isSensor = false;
    private int initial;

    private boolean step_state;

    private int nowSteps = 0;
    private static long end = 0;
    private static long start = 0;

    @ViewInject(R.id.start)
    private TextView startStep;
    private int xv = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_step, container, false);
        x.view().inject(this, view);
        initView();
        // Automatic activity timing is turned off, so this page is counted by the onPageStart and
        // onPageEnd calls in onResume and onPause instead.
        MobclickAgent.openActivityDurationTrack(false);

        return view;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView has already loaded userId for the request.
        initUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment_new");
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Event(type = View.OnClickListener.class,
            value = {R.id.start, R.id.help})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.start: {
                // GPS must be on for the running screen; otherwise a toast is shown and the user
                // is sent to the system location settings with request code 0.
                LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    StartRunningActivity.start(getActivity());
                } else {
                    Toast.makeText(getActivity(), "请开启GPS！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            }
            break;

            default:

                break;
        }
    }

    private void initUser() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);

        XUtil.Post(AppConfig.getHomeUrl(), map, new MyCallBack<String>() {


            @Override
            public void onSuccess(final String result) {
                super.onSuccess(result);
                Log.i(TAG, "result:" + result);
                // The user may have left the screen before the reply came.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                final User user = gson.fromJson(result, User.class);
                // Only a result of 1 updates the screen; any other value leaves the previous
                // figures in place.
                if (user.getResult() == 1) {
                    getActivity().runOnUiThread(new Runnable() {

                        @SuppressWarnings("deprecation")
                        @SuppressLint("InlinedApi")
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(user.getImage())) {
                                ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreview() + user.getImage(), mUserHead);
                                imageLoad.getPicture1();
                            }

                            mUserRank.setText(user.getRank() + "");
                            // initSteps takes the reply's praise number, and it and wristSteps are
                            // the two candidate counts compared below.
                            initSteps = user.getPraiseNum();
                            initial = user.getInitial();
                            wristSteps = user.getWristSteps();
                            maxText.setText("目标  " + String.valueOf(max) + " 步");
                            mAbProgressBar.setMax(max);
                            mAbProgressBar.setProgress(progress);

                            // The larger count is shown, and on a tie wristSteps is used; for
                            // example 4200 against 3900 shows 4200.
                            if (initSteps > wristSteps) {
                                startAnimator(initSteps, INIT_STEPS);
                            } else {
                                startAnimator(wristSteps, INIT_STEPS);
                            }
                            /*走步*/
                            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                            if (sensor != null) {
                                Log.i(TAG, "绑定计步监听");
                                sensorManager.registerListener(StepFragment.this, sensor, SensorManager.SENSOR_DELAY_UI);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void initView() {
        /*初始化数据*/
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        // step_state is written as true just before it is read back, so the field ends up true on
        // every pass through here.
        sharedPreferences.putBoolean("step_state",true);
        step_state = sharedPreferences.getBoolean("step_state");
        userId = sharedPreferences.getString("user_id");
        String nick_name = sharedPreferences.getString("nick_name");
        // The nickname is shown unless the stored text is the literal string null.
        if (!nick_name.equals("null")) {
            mUserName.setText(nick_name);
        }
        max = sharedPreferences.getInt("set_step");
        // A stored goal of 0 is treated as unset and replaced by the 10000 default.
        if (max == 0) {
            max = 10000;
        }
        /*初始化控件*/
        // 设置字体
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/impact.ttf");
        // The impact typeface is applied to the start button and to the three stat views.
        mStart.setTypeface(typeFace);
        Typeface typeFace1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kx.otf");
        tv_distance.setTypeface(typeFace);
        tv_quan.setTypeface(typeFace);
        tv_calorie.setTypeface(typeFace);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, preferences are reread and the server is queried
        // again, so a changed goal or nickname takes effect; each pass also registers the step
        // listener again.
        if (!hidden) {
            initView();
            initUser();
        }
    }

    @SuppressLint("NewApi")
    public void startAnimator(int stepCount, int when) {
        // The first load sets the number through setContent, and any later call sets the text
        // directly.
        if (when == INIT_STEPS) {    //判断是否是调用初始化
            tvNum.setContent(stepCount + "");
        } else {
            tvNum.setText(stepCount + "");
        }
        float stepsFloat = (float) stepCount;
        // The sweep is the share of the goal scaled to 360 and truncated to an int: 5000 steps of
        // a 10000 goal give 180, and 15000 give 540, which is passed on as is.
        int sweep = (int) (((stepsFloat / max) * 360));
        // On first load the bar animates from 0. Otherwise the start and end are both sweep, so the
        // bar jumps with no visible sweep.
        if (when == INIT_STEPS) {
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
        Double length = 0.00;
        Integer s = stepCount;
        // Distance is 0.68 per step divided by 1000, then rounded to two places by
        // DataUtil.formatDouble; 10000 steps give 6.8.
        length = s * 0.68 / 1000;
        length = DataUtil.formatDouble(length, 2);
        tv_distance.setText(length + "");
        // Both remaining values are derived from the rounded distance: 6.8 gives 6.8 × 60 = 408.0,
        // and 6.8 / 13.7 ≈ 0.496, which is formatted to two places.
        Double calorie = DataUtil.formatDouble(length * 60, 1);
        tv_calorie.setText(calorie + "");
        Double quan = DataUtil.formatDouble(length / 13.7, 2);
        tv_quan.setText(quan + "");

    }

    /**
     * Step-counter events arrive here once initUser has registered this fragment as the listener.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setStep() {

    }

    public void setHead() {

    }

}
