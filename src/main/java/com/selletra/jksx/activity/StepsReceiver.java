/*
 * Counts the phone's steps from the step-detector sensor and stores one running total per calendar
 * day in a local database. A broadcast to onReceive registers this object as the sensor listener
 * and fills the shared fields (database manager, context, device model) that onSensorChanged later
 * relies on, so onReceive has to run first. Each detector event either adds one to today's stored
 * total and posts the new total to the server on a background thread, restarts the count when the
 * stored day is not today, or writes the very first row when the table is empty.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.selletra.jksx.DBSteps.DBManager;
import com.selletra.jksx.bean.Steps;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录手机步数
 */
@SuppressLint("SimpleDateFormat")
public class StepsReceiver extends BroadcastReceiver implements SensorEventListener {
    private final static String TAG = StepsReceiver.class.getSimpleName();
    /**
     * Value parsed from the sensor event; only events whose value is 1.0 get this far, so it is
     * set to 1 and then used as the starting count of a new day's row.
     */
    private int steps = 1;
    private static long start = 0;
    private static long end = 0;
    private SensorManager sensorManager;
    private int mDetector;
    private DBManager dm;
    private Context context_s;
    /**
     * Sent to the server as the "isApple" flag; it is never reassigned here, so every upload sends
     * true.
     */
    private Boolean isApple = true;
    private String textDate;
    private SharedPreferencesUtil sharedPreferences;
    private boolean step_state = true;
    /**
     * Kept in a field so the upload Runnable can read it; the thread reads it when it runs, not
     * when it is created.
     */
    private int upSteps;
    /**
     * Stays "android" until onReceive replaces it with Build.MODEL.
     */
    private String model = "android";
    private int xv = 5;

    @Override
    @SuppressLint("InlinedApi")
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // Saved for the upload thread, which needs a Context for the service and the stored user
        // id.
        context_s = context;
        /** 获取传感器管理器的实例化对象 */
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        /** 得到计步传感器 */
        Sensor mCSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        //实例化数据库方法类
        dm = new DBManager(context);
        // Devices without a step detector get no listener, so nothing is ever counted on them.
        if (mCSensor != null) {
            /** 计步传感器可用时注册监听 */
            sensorManager.registerListener(this, mCSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // Device model string that each upload sends as "phoneType".
        model = Build.MODEL;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /** 当计步传感器有变化时 只处理计步传感器的数据 */
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && event.values[0] == 1.0) {
            String steps_s = String.valueOf(event.values[0]);
            // The float becomes text and is cut at the decimal point, e.g. 1.0 gives "1.0", then
            // "1", then 1.
            steps = Integer.valueOf(steps_s.substring(0, steps_s.indexOf(".")));

            // An empty table means first use; otherwise the stored rows decide whether today
            // already has a total.
            if (dm.dbGetStepsSize() > 0) {
                /** 数据表中有数据 直接修改表中的数据 */
                Date time = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Day-level text, so any two events on the same calendar day give the same key.
                String nowTime = sdf.format(time);
                /** 读取数据库最后一条数据的时间,与当前时间比较看是否同一天 */
                if (dm.dbGetTime(nowTime)) {
                    /** 获取到最后一条数据记录 步数加一 */
                    Steps dbStep = dm.dbgetSteps();
                    Log.i(TAG, "当前步数：---->" + dbStep.getStep() + " 下标为：" + dbStep.getId());
                    // Reads the latest row's total and adds one, e.g. a stored 41 becomes 42; that
                    // value is saved and is also the value uploaded.
                    upSteps = dbStep.getStep();
                    upSteps++;
                    dm.dbAddSteps(upSteps);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread, so the network call stays off the sensor
                            // callback.
                            ServiceImpl serviceImpl = AppFactory.getServiceImpl(context_s);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("userId", new SharedPreferencesUtil(context_s).getString("user_id"));
                            map.put("steps", upSteps);
                            map.put("isApple", isApple);
                            // The phone counts no wrist-device steps here, so this is sent as 0.
                            map.put("wristSteps", 0);
                            map.put("phoneType", model);
                            serviceImpl.getResult(AppConfig.getSyncRank(), map);
                        }
                    };
                    // A new thread is started for every counted step.
                    new Thread(runnable).start();
                } else {
                    /** 不是同一天 重新写入当天的日期和步数 */
                    Date time1 = new Date();
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    String nowTime1 = sdf1.format(time1);
                    // The day has changed, so the stored row is reset to today's date with a count
                    // of steps (1).
                    dm.cleanSteps(steps, nowTime1);
                }
            } else {
                /** 第一次开启这个软件无数据，手动添加一条数据 */
                Date time = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String nowTime = sdf.format(time);
                // First row: today's date with a count of 1.
                dm.addFirstSteps(steps, nowTime);
            }
        }
    }
}
