/*
 * Signs a user in by phone number and password, and offers a forgotten-password route. A login
 * click runs the server call on a new thread. That thread saves the returned profile in shared
 * preferences and passes an outcome Bundle to a Handler created on the main thread. That Handler
 * closes the progress dialog and either shows an error or finishes with RESULT_OK. The
 * forgotten-password link follows the same thread-then-Handler path with a phone check. Fields
 * such as phoneno, pass and messagePhone carry values between the click listeners, worker threads
 * and Handlers.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.TokenInfo;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.DButil;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private ServiceImpl serviceImpl;
    /**
     * phoneno and pass are set by the login click listener and read by loginRunnable on its worker
     * thread; the forgotten-password click also overwrites phoneno.
     */
    private String phoneno;
    private String pass;
    /**
     * Created anew on each valid login click and cancelled only by loginHandler, since
     * setCancelable(false) gives the user no other way to close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Phone number returned by the server's phone check, written on the worker thread before the
     * message is sent, so validatephoneHandler can pass it to ForgetPassActivity.
     */
    private String messagePhone;
    /**
     * Accid and token are the IM credentials loginNim puts into LoginInfo; phone goes into the
     * stored TokenInfo.
     */
    private String Accid;
    private String token;
    private String phone;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because it is what sets the layout named
        // in @ContentView.
        x.view().inject(this);
        onParseIntent();
        serviceImpl = AppFactory.getServiceImpl(this);
        final EditText txtPhone = (EditText) findViewById(R.id.txt_phone);
        final EditText txtPass = (EditText) findViewById(R.id.txt_pass);
        Button btnLogin = (Button) findViewById(R.id.but_login);
        // Created here on the main thread, so its messages are handled on the UI thread, where
        // dialogs may be shown and closed.
        final Handler loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A screen destroyed meanwhile has no window for dialogs any more (rotation keeps it,
                // see the manifest); the stored login still takes the user on from IndexActivity.
                if (isDestroyed()) {
                    return;
                }
                final Bundle data = msg.getData();
                String message = data.getString("message");
                progressDialog.cancel();
                // Only failure paths put "error"; a success Bundle has no such key, so the default
                // false sends it to loginSuccess.
                if (data.getBoolean("error", false)) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", null).show();
                } else {
                    loginSuccess();
                }
            }
        };
        // Runs on its own thread so the synchronous serviceImpl.login call stays off the UI
        // thread; every path ends in exactly one message to loginHandler.
        Runnable loginRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                String ret = serviceImpl.login(phoneno, pass);
                try {
                    JSONObject result = new JSONObject(ret);
                    Log.i(TAG, "result------> " + result.getInt("result"));
                    // A result of 1 means success: the reply's phone, user id, nickname, photo,
                    // cloudId (saved as accId) and token are stored, login_success is set true and
                    // first_blood false.
                    if (result.getInt("result") == 1) {
                        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(LoginActivity.this);
                        sharedPreferences.putString("user_phone", result.getString("phone"));
                        sharedPreferences.putString("user_id", result.getString("user_id"));
                        sharedPreferences.putString("nick_name", result.getString("nick_name"));
                        sharedPreferences.putString("photo", result.getString("photo"));
                        sharedPreferences.putBoolean("login_success", true);
                        sharedPreferences.putString("accId", result.getString("cloudId"));
                        sharedPreferences.putString("token", result.getString("token"));
                        sharedPreferences.putBoolean("first_blood", false);
                        // Tells Umeng analytics which user id is now signed in.
                        MobclickAgent.onProfileSignIn(result.getString("user_id"));
                    } else {
                        data.putBoolean("error", true);
                        data.putString("message", result.getString("message"));
                    }
                } catch (Exception e) {
                    data.putBoolean("error", true);
                    data.putString("message", "网络不可用！");
                }
                msg.setData(data);
                loginHandler.sendMessage(msg);
            }
        };
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneno = txtPhone.getText().toString();
                pass = txtPass.getText().toString();
                // Checks run in order, so an empty phone is reported before an empty password;
                // input made only of whitespace counts as empty.
                if (phoneno == null || phoneno.trim().equals("")) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage("请输入手机号")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", null).show();
                } else if (pass == null || pass.trim().equals("")) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage("请输入密码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", null).show();
                } else {
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setMessage("正在登录，请稍候...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // A new thread per valid click; the modal, non-cancelable dialog keeps the
                    // user from starting a second login until loginHandler cancels it.
                    new Thread(loginRunnable).start();
                }

            }
        });
        // On success opens ForgetPassActivity with the phone the server returned, not the typed
        // text; request code 0 is the same one used for PhoneInputActivity.
        final Handler validatephoneHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                if (data.getBoolean("error")) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage(data.getString("message"))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", null).show();
                } else {
                    Intent i = new Intent(LoginActivity.this, ForgetPassActivity.class);
                    i.putExtra("phoneno", messagePhone);
                    startActivityForResult(i, 0);
                }
            }
        };
        Runnable validatephoneRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                String phoneno = txtPhone.getText().toString();
                String ret = serviceImpl.checkPhone(phoneno);
                try {
                    JSONObject result = new JSONObject(ret);
                    // Here result is compared as the string "1", whereas the login reply reads it
                    // with getInt.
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
        TextView txtForgetPass = (TextView) findViewById(R.id.forgetPass);
        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneno = txtPhone.getText().toString();
                // With no phone typed, the user is sent to PhoneInputActivity to enter one;
                // otherwise the number is checked with the server first. isEmpty treats whitespace
                // as text, so "  " goes to the check.
                if (StringUtils.isEmpty(phoneno)) {
                    Intent i = new Intent(LoginActivity.this, PhoneInputActivity.class);
                    startActivityForResult(i, 0);
                } else {
                    new Thread(validatephoneRunnable).start();
                }
            }
        });
    }

    /**
     * Bound by xUtils injection to the top bar's left button; closes the screen without setting a
     * result.
     */
    @Event(value = R.id.ib_left_top_bar, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
        }
    }

    /**
     * 被踢下线时弹出提示
     */
    private void onParseIntent() {
        // A missing extra defaults to false, so the notice appears only when the launching intent
        // sets KICK_OUT to true; the content string is formatted with the client type shown.
        if (getIntent().getBooleanExtra("KICK_OUT", false)) {
            EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this, getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), "移动端"), getString(R.string.ok), true, null);
        }
    }

    /**
     * Logs in to the NIM service asynchronously. On success it records the account in DemoCache,
     * starts the background cache build, and saves a TokenInfo holding account, token and phone
     * through DButil. Failures and exceptions are only logged.
     */
    private void loginNim() {
        LoginInfo info = new LoginInfo(Accid, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo result) {
                        Log.i("abc", "NIM--result--->" + result.getAccount());
                        String account = result.getAccount();
                        // This local shadows the token field and holds the token echoed back in
                        // the result.
                        String token = result.getToken();
                        TokenInfo mToken = new TokenInfo();
                        mToken.setAccount(account);
                        mToken.setToken(token);
                        mToken.setUserPhone(phone);
                        DemoCache.setAccount(account);
                        DataCacheManager.buildDataCacheAsync();

                        try {
                            // Database errors are printed and otherwise ignored; DemoCache and the
                            // cache build have already been updated by then.
                            DbManager db = x.getDb(((MainApplication) getApplication()).getDaoConfig());
                            DButil Dbutil = new DButil(db);
                            Dbutil.add(mToken);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.i("abc", "NIM获取失败---" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.i("abc", "NIM异常---" + exception);
                    }
                };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    private void loginSuccess() {
        // RESULT_OK tells the launching activity the login succeeded; the user details themselves
        // travel through the stored preferences.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
