/*
 * Runs location tracking through the trace SDK as a started service. Each onStartCommand takes the
 * tracked id from the "imei" extra. init then builds the client, the Trace and the listeners, and
 * asks the client to start; the start callback sets isTraceStart. The client, trace, listeners and
 * flag are static, so the static stopTrace can be called from elsewhere as well as from onDestroy.
 * A successful stop clears the flag and calls stopSelf, and the onDestroy that follows finds the
 * flag false and sends no second stop.
 */
package com.selletra.jksx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.selletra.jksx.config.AppConfig;

/**
 * 轨迹服务
 */
public class GJService extends Service {
	private static final String TAG = "GJService";
	public static Trace trace = null;
	public static final long serviceId = AppConfig.LBSServiceId;// 鹰眼的服务id
	public static LBSTraceClient client = null;
	public static OnEntityListener entityListener = null;
	protected  static OnStartTraceListener startTraceListener = null;
	protected static OnStopTraceListener stopTraceListener = null;
	/**
	 * True only between a start callback with code 0 or 10006 and a successful stop callback;
	 * stopTrace does nothing while it is false.
	 */
	protected static boolean isTraceStart = false;
	private int traceType = 2;// 轨迹服务类型
	// 设置轨迹采集周期和打包回传周期
	private int gatherInterval = 5; // 定位周期(单位:秒)
	private int packInterval = 5; // 打包回传周期(单位:秒)
	/**
	 * Stays "ceshi" when the start intent has no extras; if it has extras but no "imei" key,
	 * getStringExtra gives null.
	 */
	private String imei = "ceshi";// 用户唯一标识，可由启动的Intent传入

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null && intent.getExtras()!=null)
		{
			imei =intent.getStringExtra("imei");
			Log.i(TAG, " UsrID  :" + imei);
		}
		
		Log.i(TAG, "开启服务");
		// init runs on every start command, so each one replaces the static client, trace and
		// listeners with new ones.
		init();
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTrace();
	}

	/**
	 * 初始化数据和监听
	 */
	private void init() {
		// 初始化轨迹服务客户端
		client = new LBSTraceClient(this);
		// 设置定位模式
		client.setLocationMode(LocationMode.High_Accuracy);

		// 初始化轨迹服务
		trace = new Trace(GJService.this, serviceId, imei, traceType);
		// 设置轨迹采集周期和打包回传周期
		client.setInterval(gatherInterval, packInterval);
		// 设置协议类型
		client.setProtocolType(0);

		// 获取监听
		initListener();

		// 开启服务并开启轨迹
		startTrace();
	}


	/**
	 * 开启服务
	 */
	private void startTrace() {
		// 通过轨迹服务客户端client开启轨迹服务
		client.startTrace(trace, startTraceListener);
	}
	
	/**
	 * 停止服务
	 */
	public static void stopTrace() {
		// The flag is set by an asynchronous callback, so a call made before the start callback
		// arrives sends no stop request.
		Log.i(TAG, "stopTrace(), isTraceStart : " + isTraceStart);
		if (isTraceStart) {
			client.stopTrace(trace, stopTraceListener);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// The listeners must exist before startTrace, which hands startTraceListener to the
		// client; building them later would pass null.
		initOnEntityListener();
		initOnStartTraceListener();
		initOnStopTraceListener();
	}

	/**
	 * 初始化OnStartTraceListener
	 */
	private void initOnStartTraceListener() {
		// 初始化startTraceListener
		startTraceListener = new OnStartTraceListener() {
			// 开启轨迹服务回调接口（code : 消息编码，message : 消息内容）
			@Override
			public void onTraceCallback(int code, String message) {
				Log.i(TAG, "开启轨迹回调接口 [消息编码 : " + code + "，消息内容 : " + message + "]");
				// 消息编码（0、10006代表开启轨迹状态成功）
				if (0 == code || 10006 == code) {
					isTraceStart = true;
				}
			}

			// 轨迹服务推送接口（用于接收服务端推送消息，type : 消息类型，message : 消息内容）
			@Override
			public void onTracePushCallback(byte type, String message) {
				Log.i(TAG, "轨迹服务推送接口消息 [消息类型 : " + type + "，消息内容 : " + message + "]");
			}
		};
	}

	/**
	 * 初始化OnStopTraceListener
	 */
	private void initOnStopTraceListener() {
		// 初始化stopTraceListener
		stopTraceListener = new OnStopTraceListener() {
			// 轨迹服务停止成功
			@Override
			public void onStopTraceSuccess() {
				Log.i(TAG, "停止轨迹服务成功");
				isTraceStart = false;
				stopSelf();// 停止
			}

			// 轨迹服务停止失败（code : 错误编码，message : 消息内容）
			@Override
			public void onStopTraceFailed(int code, String message) {
				// A failed stop leaves isTraceStart true, so a later stopTrace call sends the stop
				// request again.
				Log.i(TAG, "停止轨迹服务接口消息 [错误编码 : " + code + "，消息内容 : " + message + "]");
			}
		};
	}

	/**
	 * 初始化OnEntityListener
	 */
	private void initOnEntityListener() {
		// 初始化entityListener
		entityListener = new OnEntityListener() {
			// 请求失败回调接口
			@Override
			public void onRequestFailedCallback(String message) {
				// Only logs and returns, so the SDK's callback thread goes on.
				Log.i(TAG, "entity请求失败回调接口消息 : " + message);
			}

			// 添加entity回调接口
			@Override
			public void onAddEntityCallback(String message) {
				Log.i(TAG, "添加entity回调接口消息 : " + message);
			}

			// 查询entity列表回调接口
			@Override
			public void onQueryEntityListCallback(String message) {
				Log.i(TAG, "onQueryEntityListCallback : " + message);

			}

			// 接受 定位信息
			@Override
			public void onReceiveLocation(TraceLocation location) {
				Log.i(TAG, "经度:" + location.getLatitude() + "======纬度：" + location.getLongitude());

			}
		};
	}
}
