/*
 * Shows the bound phone number with its middle digits masked and lets the user request an SMS
 * code. The code request runs on a worker thread, and its outcome comes back to getcodeHandler as
 * a Bundle and is shown in a dialog. Entered codes are passed with the phone number to
 * ResetPassActivity. A RESULT_OK from that activity is passed up to this activity's caller, which
 * then finishes.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.MyCountTimer;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_forgetpass)
public class ForgetPassActivity extends BaseActivity{

	private String phoneno;
	private ServiceImpl serviceImpl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		this.serviceImpl = AppFactory.getServiceImpl(this);
		Intent intent = this.getIntent();
		phoneno = intent.getStringExtra("phoneno");
		TextView txtTishi = (TextView)this.findViewById(R.id.tishi);
		final TextView txtGetCode = (TextView)this.findViewById(R.id.txt_get_code);
		final EditText txtCode = (EditText)this.findViewById(R.id.txt_code);
		Button btnConfirm = (Button)this.findViewById(R.id.but_confirm);
		
		// Keeps the first three characters and everything from index 7, with "****" in between, so
		// 12345678901 shows as 123****8901. phoneno needs at least 7 characters or substring
		// throws.
		txtTishi.setText(Html.fromHtml("你的账号已绑定手机<font color=\"#ff0000\">"+phoneno.substring(0,phoneno.length()-phoneno.substring(3).length())+"****"+phoneno.substring(7)+"</font>，你可以通过短信验证码找回"));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = txtCode.getText().toString();
				// An empty or blank code shows a dialog and stops, so ResetPassActivity is never
				// started without a code.
				if(code == null || code.trim().equals("")){
					new AlertDialog.Builder(ForgetPassActivity.this).setMessage("请输入验证码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
					return;
				}
				// The server checks the code when ResetPassActivity sends it with the new password.
				Intent i = new Intent(ForgetPassActivity.this,ResetPassActivity.class);
				i.putExtra("phoneno", phoneno);
				i.putExtra("code", code);
				startActivityForResult(i, 0);
			}
		});
		
		// The handler is created in onCreate, so its messages arrive on the thread that runs the
		// activity, and it shows the dialog for whatever message the worker put in the Bundle.
		final Handler getcodeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				String ret = data.getString("message");
				if(data.getBoolean("error", false)){
					new AlertDialog.Builder(ForgetPassActivity.this).setMessage(ret).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
				}else{
					new AlertDialog.Builder(ForgetPassActivity.this).setMessage(ret).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
				}
			}
		};
		final Runnable sendcodeRunnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				// The network call runs here on the worker thread started by txtGetCode. Any
				// exception thrown while parsing its reply is caught below and reported as network
				// unavailable.
				String ret = serviceImpl.sendCode(phoneno, false, null);
				try {
					JSONObject result = new JSONObject(ret);
					// The server's "result" field is compared as a string; "1" means the code was
					// sent, and any other value shows the server's own message.
					if(result.getString("result").equals("1")){
						data.putBoolean("error", false);
						data.putString("message", "验证码已发送！");
					}else{
						data.putString("error", result.getString("message"));
						data.putString("message", result.getString("message"));
					}
				} catch (Exception e) {
					data.putBoolean("error", true);
					data.putString("message", "网络不可用！");
				}
				msg.setData(data);
				getcodeHandler.sendMessage(msg);
			}
		};
		txtGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new worker thread and a new countdown on the get-code text.
				new Thread(sendcodeRunnable).start();
				MyCountTimer timeCount = new MyCountTimer(txtGetCode
						, 0xFFF30008, 0xFF969696);						
				timeCount.start();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any RESULT_OK from the started activity is passed up to this activity's caller and
		// closes this screen; other results leave the user here.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	@Event(value = { R.id.ib_left_top_bar},type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		default:
			break;
		}

	}
}
