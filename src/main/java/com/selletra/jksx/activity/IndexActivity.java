/*
 * Entry screen that offers phone login, WeChat login, registration and password recovery. onCreate
 * first shows a kick-out notice if the launching intent asks for one, then wires the four
 * controls. Phone login and password recovery start for a result with request code 0, and
 * RESULT_OK from either opens the main screen. onResume also jumps to the main screen whenever the
 * stored "login_success" flag is true, so a logged-in user does not stay here.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * App主页
 */
public class IndexActivity extends BaseActivity {
    private static final String TAG = IndexActivity.class.getSimpleName();
    /**
     * 微信 API
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * CLEAR_TOP with SINGLE_TOP removes activities stacked above an existing instance. kickOut is
     * stored as the "KICK_OUT" extra, which onParseIntent reads.
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KICK_OUT", kickOut);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // Reads the intent that created this instance. The extra defaults to false when the intent
        // lacks it.
        onParseIntent();

        // 手机登录
        Button btnTelLogin = (Button) findViewById(R.id.telLogin);
        btnTelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndexActivity.this, LoginActivity.class);
                startActivityForResult(i, 0);
            }
        });

        // 微信登录
        Button btnWxLogin = (Button) findViewById(R.id.weiLogin);
        btnWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates and registers the WeChat API on every tap. If WeChat is not installed,
                // this is only logged and the user sees no message.
                api = WXAPIFactory.createWXAPI(IndexActivity.this, APP_ID, true);
                Boolean ret = api.registerApp(APP_ID);
                Log.e("WXAPI", "ret:" + ret);
                if (!api.isWXAppInstalled()) {
                    Log.e("WXAPI", "没有安装微信");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks for access to the user's profile. The WeChat SDK
                    // returns the state value unchanged in the authorization response.
                    req.scope = "snsapi_userinfo";
                    req.state = "jksx";
                    // The returned boolean only reports whether the request was handed to WeChat,
                    // not whether the user authorized, and it is only logged.
                    ret = api.sendReq(req);
                    Log.e("WXAPI", "ret:" + ret);
                }
            }
        });

        // 注册
        TextView txtRegister = (TextView) findViewById(R.id.telRegister);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // 忘记密码
        TextView txtForgetPass = (TextView) findViewById(R.id.forgetPass);
        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIt = new Intent(IndexActivity.this, PhoneInputActivity.class);
                startActivityForResult(phoneIt, 0);
            }
        });
    }

    private void onParseIntent() {
        if (getIntent().getBooleanExtra("KICK_OUT", false)) {
            EasyAlertDialogHelper.showOneButtonDiolag(IndexActivity.this,
                    getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), "移动端"),
                    getString(R.string.ok), true, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.i(TAG, requestCode + ":" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request-code-0 flows, phone login and password recovery, lead to the main screen on
        // RESULT_OK. Cancelled results do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from registration or any other screen, so a flow that sets
        // login_success is followed straight to the main screen.
        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(this);
        boolean success = sharedPreferences.getBoolean("login_success");
        if (success) {
            Intent i = new Intent(IndexActivity.this, MainActivity.class);
            // Starts the main screen with mode 0.
            i.putExtra("mode", 0);
            startActivity(i);
            finish();
        }
    }

}
