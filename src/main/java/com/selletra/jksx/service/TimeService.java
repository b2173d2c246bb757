package com.selletra.jksx.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.selletra.jksx.activity.StepsReceiver;

public class TimeService extends Service {
	private static final String TAG = TimeService.class.getSimpleName();
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private boolean isRunning = true;
	private SensorManager sensorManager;
	private StepsReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "后台进程被创建。。。");
		// 设置广播
		receiver = new StepsReceiver();
		// ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code,
		// not in the manifest.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	

	@Override
	public void onDestroy() {
		isRunning = false;
		Log.i(TAG, "结束服务");
		// The receiver and the step sensor it listens to go with the service, so a restarted
		// service does not count each step twice.
		unregisterReceiver(receiver);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(receiver);
		// 停止后台服务器并且停止前台通知栏通知
		 stopForeground(true);
		// Sends the app's own startservice action when the service is destroyed, for a receiver of
		// that action to react to. Addressed to this app, as a receiver declared in the manifest
		// hears no implicit broadcast of a custom action (Android 8 and later).
		Intent intent = new Intent("com.selletra.jksx.startservice");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		Log.e(TAG, "后台进程被销毁了。。。");
		super.onDestroy();
	}

}
