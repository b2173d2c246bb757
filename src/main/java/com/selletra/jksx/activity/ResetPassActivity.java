/*
 * Sets a new password for the phone number and verification code passed in by the launching
 * intent. The confirm click checks the two password fields, stores the entry in the pass field and
 * starts resetpassRunnable on a new thread. That runnable calls serviceImpl.resetPass and, on
 * success, saves the returned user data into shared preferences. resetpassHandler then, on the
 * main thread, either shows the error or returns RESULT_OK to the caller and finishes.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 重置密码Activity
 */
@ContentView(R.layout.activity_reset_pass)
public class ResetPassActivity extends BaseActivity {
    private ServiceImpl serviceImpl;
    /**
     * phoneno and code come from intent extras and are sent unchanged with the new password; an
     * absent extra stays null.
     */
    private String phoneno;
    private String code;
    /**
     * Written by the click handler before the thread starts and read by resetpassRunnable, which
     * is why they are fields and not locals.
     */
    private String pass;
    private String confirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        serviceImpl = AppFactory.getServiceImpl(this);
        phoneno = getIntent().getStringExtra("phoneno");
        code = getIntent().getStringExtra("code");

        final TextView txtPass = (TextView) findViewById(R.id.txt_pass);
        final TextView txtConfirmPass = (TextView) findViewById(R.id.txt_confirm_pass);
        Button btnConfirm = (Button) findViewById(R.id.but_confirm);

        @SuppressLint("HandlerLeak") final Handler resetpassHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String message = data.getString("message");
                // The success path puts no error key, so getBoolean falls back to false and the
                // screen returns RESULT_OK.
                if(data.getBoolean("error", false)){
                    new AlertDialog.Builder(ResetPassActivity.this).setMessage(message).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
            }

        };
        final Runnable resetpassRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                String ret = serviceImpl.resetPass(phoneno, code, pass);
                serviceImpl.resetPass(phoneno, code, pass);
                try{
                    JSONObject result = new JSONObject(ret);
                    // On result "1" the user is marked logged in with the returned data; a missing
                    // key makes getString throw, so the catch turns it into an error.
                    if(result.getString("result").equals("1")){
                        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(ResetPassActivity.this);
                        sharedPreferences.putString("user_phone", result.getString("phone"));
                        sharedPreferences.putString("user_id", result.getString("user_id"));
                        sharedPreferences.putString("nick_name",result.getString("nick_name"));
                        sharedPreferences.putBoolean("login_success", true);
                    }else{
                        data.putBoolean("error", true);
                        data.putString("message", result.getString("message"));
                    }
                }catch(Exception e){
                    // Any exception, including an unparsable reply, is reported as network
                    // unavailable.
                    data.putBoolean("error", true);
                    data.putString("message", "网络不可用！");
                }
                msg.setData(data);
                resetpassHandler.sendMessage(msg);
            }
        };
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pass = txtPass.getText().toString();
                confirmPass = txtConfirmPass.getText().toString();
                // isEmpty catches only null or "", so a password of spaces passes. The checks stop
                // at the first failure: for example, abc against abd shows the mismatch dialog and
                // starts nothing.
                if(StringUtils.isEmpty(pass)){
                    new AlertDialog.Builder(ResetPassActivity.this).setMessage("请输入密码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else if(StringUtils.isEmpty(confirmPass)){
                    new AlertDialog.Builder(ResetPassActivity.this).setMessage("请输入确认密码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else if(!pass.equals(confirmPass)){
                    new AlertDialog.Builder(ResetPassActivity.this).setMessage("两次输入密码不一致").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else{
                    new Thread(resetpassRunnable).start();
                }
            }

        });

    }

    /**
     * The top-bar back button closes the screen without setting a result.
     */
    @Event(value = {R.id.ib_left_top_bar},
            type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
        }
    }
}
