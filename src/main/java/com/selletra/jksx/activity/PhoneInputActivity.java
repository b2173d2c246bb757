/*
 * Asks for a phone number, checks its format locally, then checks it with the service on a
 * background thread. The runnable makes the blocking call and packs an error flag and message into
 * a Bundle for the handler. The handler shows the message in an alert, or on success opens
 * ForgetPassActivity for a result with the phone number the server returned. When that screen
 * returns RESULT_OK, this activity passes RESULT_OK to its own caller and closes.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_phone_input)
public class PhoneInputActivity extends BaseActivity {

	private ServiceImpl serviceImpl;

	/**
	 * Phone number echoed by the server, written on the worker thread before the message is sent
	 * and read by the handler.
	 */
	private String messagePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		serviceImpl = AppFactory.getServiceImpl(this);
		final TextView txtPhone = (TextView) findViewById(R.id.txt_phone);
		Button btnConfirm = (Button) findViewById(R.id.but_comfirm);
		// Created in onCreate on the main thread, so alerts and navigation triggered by the
		// worker's message run there.
		final Handler validatephoneHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				if (data.getBoolean("error")) {// 发生错误
					new AlertDialog.Builder(PhoneInputActivity.this)
							.setMessage(data.getString("message"))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", null).show();
				} else {
					Intent i = new Intent(PhoneInputActivity.this,ForgetPassActivity.class);
					i.putExtra("phoneno", messagePhone);
					PhoneInputActivity.this.startActivityForResult(i,0);
				}
			}
		};
		final Runnable validatephoneRunnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				String phoneno =txtPhone.getText().toString();
				// The service reply is parsed as JSON and "result" is compared as a string; any
				// exception, including an unparseable reply, is reported as "网络不可用！".
				String ret = serviceImpl.checkPhone(phoneno);
				try {
					JSONObject result = new JSONObject(ret);
					if (result.getString("result").equals("1")) {
						data.putBoolean("error", false);
						messagePhone = result.getString("phone");
					} else {
						data.putBoolean("error", true);
						data.putString("message", result.getString("message"));
					}
				} catch (Exception e) {
					data.putBoolean("error", true);
					data.putString("message", "网络不可用！");
				}
				msg.setData(data);
				validatephoneHandler.sendMessage(msg);
			}
		};
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String  phoneno =txtPhone.getText().toString();
				
				// Blank input and input failing isPhone get an alert; only a well-formed number
				// starts a new worker thread, one per tap.
				if (phoneno == null || phoneno.trim().equals("")) {
					new AlertDialog.Builder(PhoneInputActivity.this)
							.setMessage("请输入手机号")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", null).show();
				} else if (!isPhone(phoneno)) {
					new AlertDialog.Builder(PhoneInputActivity.this)
							.setMessage("请输入正确格式的手机号")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", null).show();
				} else {
					// 开启线程
					new Thread(validatephoneRunnable).start();
				}

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// RESULT_OK from ForgetPassActivity is passed on to this activity's caller before closing.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}


	/**
	 * Accepts exactly 11 digits starting with 13 to 19. "15912345678" and "14712345678" match;
	 * "12712345678" and any text with spaces do not.
	 */
	private boolean isPhone(String inputText) {

		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(inputText);
		return m.matches();

	}
	
	/**
	 * Bound by xUtils during injection; the top bar's back button closes the screen.
	 */
	@Event(type=View.OnClickListener.class, value={R.id.ib_left_top_bar})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			this.finish();
			break;
		default:
			break;
		}
	}
}
