/*
 * Registers an account from a phone number, password and SMS code, optionally linked to an openId
 * passed in by the launching intent. Tapping the get-code label checks the number, records it in
 * messagePhone, sends the code on a background thread and starts a MyCountTimer on the label;
 * getcodeHandler then shows the reply. Tapping register validates the fields in a fixed order,
 * shows a blocking progress dialog and runs RegisterRunnable on a new thread. That runnable calls
 * serviceImpl.register, stores the returned session in shared preferences and hands a Bundle with
 * error and message to registerHandler. On the main thread, registerHandler closes the dialog and
 * either shows the message or opens AuditActivity and finishes.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.MyCountTimer;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 注册Activity
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private ServiceImpl serviceImpl;
    /**
     * Holds the number the last code was requested for; register is refused until it is set, and
     * unless the phone field still equals it exactly.
     */
    private String messagePhone;

    /**
     * Taken from the launching intent when it has an openId extra, otherwise left null; all three
     * go to register, and openId also goes to sendCode.
     */
    private String openId, nickName, openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        serviceImpl = AppFactory.getServiceImpl(this);

        final EditText txtPhone = (EditText) findViewById(R.id.txt_phone);
        final EditText txtPass = (EditText) findViewById(R.id.txt_pass);
        final EditText txtCode = (EditText) findViewById(R.id.txt_code);
        final TextView txtGetCode = (TextView) findViewById(R.id.txt_get_code);
        Button btnRegister = (Button) findViewById(R.id.but_rigister);

        if (getIntent().hasExtra("openId")){
            openId = getIntent().getStringExtra("openId");
            nickName = getIntent().getStringExtra("nickName");
            openType = getIntent().getStringExtra("openType");

            // An empty openId leaves the button label unchanged even though the extras were
            // present.
            if (StringUtils.isNotEmpty(openId)){
                Button mBtn = (Button) findViewById(R.id.but_rigister);
                mBtn.setText("首次绑定微信");
            }
        }

        // Created on the main thread in onCreate, so messages sent from the worker threads are
        // handled there, where dialogs and finish may be called.
        @SuppressLint("HandlerLeak") final Handler registerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                // progressDialog was created and shown by the register click before the thread
                // started, so it is never null when this handler runs.
                progressDialog.cancel();
                if(data.getBoolean("error")){
                    new AlertDialog.Builder(RegisterActivity.this).setMessage(data.getString("message")).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else{
                    // On success the audit screen opens with argument 2 and this screen closes, so
                    // the back button does not return to registration.
                    AuditActivity.start(RegisterActivity.this,2);
                    finish();
                }
            }

        };
        final Runnable RegisterRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();

                String phoneno = txtPhone.getText().toString();
                String pass = txtPass.getText().toString();
                // The server checks the typed code against the one it sent.
                String code = txtCode.getText().toString();

                // This is a blocking network call, which is why it runs on its own thread rather
                // than in the click handler.
                String ret = serviceImpl.register(phoneno, pass, code, openId, nickName, openType);
                try{
                    JSONObject result = new JSONObject(ret);
                    Log.i(TAG,"result:" + result.optString("result"));
                    // Only the string "1" in result counts as success; every key read below must
                    // be present, because getString throws on a missing key and the catch then
                    // reports the generic error even if some values were already stored.
                    if(result.getString("result").equals("1")){
                        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(RegisterActivity.this);
                        sharedPreferences.putString("user_phone", result.getString("phone"));
                        sharedPreferences.putString("user_id", result.getString("user_id"));
                        sharedPreferences.putBoolean("login_success", true);
                        // cloudId from the reply is stored under the key accId.
                        sharedPreferences.putString("accId",result.getString("cloudId"));
                        // 保存token
                        sharedPreferences.putString("token",result.getString("token"));

                        //第一次进入APP的标志
                        sharedPreferences.putBoolean("first_blood",true);
                        data.putBoolean("error", false);
                        data.putString("message", result.getString("message"));
                    }else{
                        data.putBoolean("error", true);
                        data.putString("message", result.getString("message"));
                    }


                }catch (Exception e) {
                    // Turns unparsable or null replies, as well as missing keys, into one generic
                    // error message.
                    data.putBoolean("error", true);
                    data.putString("message", "系统发生错误，请联系管理员");
                }
                msg.setData(data);
                registerHandler.sendMessage(msg);
            }
        };

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phoneno = txtPhone.getText().toString();
                String pass = txtPass.getText().toString();
                String code = txtCode.getText().toString();
                // Checks run in this order: phone present, phone format, password present, code
                // requested, phone unchanged since the request, code entered; the first failure
                // shows its dialog and stops. For example, a valid number with a password but no
                // earlier get-code tap stops at the prompt to send a code.
                if(phoneno != null && !phoneno.trim().equals("")){
                    if(!isPhone(phoneno)){
                        new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入正确格式的手机号").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                    }else{
                        if (pass != null && !pass.trim().equals("")){
                            if (messagePhone == null || messagePhone.trim().equals("")){
                                new AlertDialog.Builder(RegisterActivity.this).setMessage("请点击发送验证码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                            }else{
                                // If the number is changed after a code was requested, for example
                                // from 13912345678 to 13912345679, registration is refused until a
                                // code is requested for the new number.
                                if(!phoneno.equals(messagePhone)){
                                    new AlertDialog.Builder(RegisterActivity.this).setMessage("手机号码错误").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                                }else{
                                    if (code != null && !code.trim().equals("")){
                                        // The dialog cannot be cancelled, so the user cannot tap
                                        // again until registerHandler cancels it.
                                        progressDialog = new ProgressDialog(RegisterActivity.this);
                                        progressDialog.setMessage("正在验证，请稍候...");
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        new Thread(RegisterRunnable).start();
                                    }else{
                                        new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入验证码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                                    }
                                }
                            }
                        }else{
                            new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入密码").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                        }
                    }
                }else{
                    new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入手机号").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }
            }

        });

        @SuppressLint("HandlerLeak") final Handler getcodeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String ret = data.getString("message");
                // Both branches show the same dialog with the message, so the error flag does not
                // change what the user sees.
                if(data.getBoolean("error", false)){
                    new AlertDialog.Builder(RegisterActivity.this).setMessage(ret).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }else{
                    new AlertDialog.Builder(RegisterActivity.this).setMessage(ret).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }
            }
        };
        final Runnable sendcodeRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                String phoneno = txtPhone.getText().toString();
                // true and openId are passed unchanged to sendCode; on success the user sees fixed
                // text rather than the server's message.
                String ret = serviceImpl.sendCode(phoneno, true, openId);
                try{
                    JSONObject result = new JSONObject(ret);
                    if(result.getString("result").equals("1")){
                        data.putBoolean("error", false);
                        data.putString("message", "验证码已发送！");
                    }else{
                        data.putString("error", result.getString("message"));
                        data.putString("message", result.getString("message"));
                    }
                }catch(Exception e){
                    Log.e("异常输出",e.getMessage());
                    data.putBoolean("error", true);
                    data.putString("message", "异常请求！");
                }
                msg.setData(data);
                getcodeHandler.sendMessage(msg);
            }
        };
        txtGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenoValue = txtPhone.getText().toString();
                if(phonenoValue != null && !phonenoValue.trim().equals("")){
                    if(!isPhone(phonenoValue)){
                        new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入正确格式的手机号").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                    }else{
                        // messagePhone is set before the send finishes, so the number counts as
                        // requested even if the server later rejects the send.
                        messagePhone = phonenoValue;
                        new Thread(sendcodeRunnable).start();
                        // The countdown starts together with the send thread, not after its reply;
                        // the two int arguments are passed to MyCountTimer as given.
                        MyCountTimer timeCount = new MyCountTimer(txtGetCode,0xfff30008,0xff969696);
                        timeCount.start();
                    }
                }else{
                    new AlertDialog.Builder(RegisterActivity.this).setMessage("请输入手机号").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).show();
                }
            }
        });
    }

    @Event(value = {R.id.ib_left_top_bar},
            type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
        }
    }

    private boolean isPhone(String inputText) {
        // The whole string must be 11 digits: 1, then 3 to 9, then any nine digits. 13912345678
        // matches, while 12345678901 fails on its second digit; a number with a leading space also
        // fails, because matches() needs the whole input, even though the empty check trims.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }
}
