/*
 * Starts TimeService when one of three broadcast actions arrives: the app's own restart action,
 * boot completion, or the user unlocking the screen. Each matching branch builds an explicit
 * Intent for TimeService and calls startService, and any other action does nothing.
 */
package com.selletra.jksx.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selletra.jksx.service.TimeService;

public class	BootReceiver extends BroadcastReceiver {//系统开机等广播，用于开启计步服务
	
	private static final String TAG = BootReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are compared as exact strings, so the receiver has to be registered for these
		// same action names for any branch to run.
		String action = intent.getAction().toString();
		
		if(action.equals("com.selletra.jksx.startservice")){
			Log.i(TAG, "服务再次开启！");
			Intent	service	=	new Intent(context,	TimeService.class);
			context.startService(service);
		}
		else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			Intent myintent	=	new Intent(context,	TimeService.class);
			context.startService(myintent); 
			Log.i(TAG, "开机开启服务！");
		}else if(action.equals("android.intent.action.USER_PRESENT")){
			Intent	user_present	=	new Intent(context,	TimeService.class);
			context.startService(user_present);
			Log.i(TAG, "点亮屏幕开启！");
		}
		else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			Intent	boot_completed = new Intent(context,	TimeService.class);
			context.startService(boot_completed); 
			Log.i(TAG, "打开手机开启服务！");
		}
	}
}
