/*
 * Settings screen that shows the stored step goal and lets the user change it, open the personal
 * data and shipping address screens, or confirm logout. The step goal lives in
 * SharedPreferencesUtil under the key set_step: initView reads it and the goal dialog writes it.
 * Confirming logout only returns RESULT_OK and closes the screen, while Logout holds the local
 * sign-out steps.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.view.ConfirmDialog;
import com.netease.nim.demo.login.LogoutHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity {
    //标签
    private static final String TAG = SetActivity.class.getSimpleName();

    //注销功能
    @ViewInject(R.id.set_logout)
    private TextView mLogout;

    //个人数据模块
    @ViewInject(R.id.UserData)
    private RelativeLayout mUser;

    //收货地址模块
    @ViewInject(R.id.shipping_address)
    private RelativeLayout mShippingAddress;

    //目标步数设置
    @ViewInject(R.id.rl_set_step)
    private RelativeLayout mSetStep;

    //目前步数
    @ViewInject(R.id.tv_step)
    private TextView tvSteps;
    /**
     * Preferences helper created in initView and reused by the goal dialog, so it exists before
     * any click can reach the dialog.
     */
    private SharedPreferencesUtil sp;

    //客服中心
    @ViewInject(R.id.rl_help)
    private RelativeLayout mHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * With SINGLE_TOP, a SetActivity already on top of the task is reused instead of a second one
     * being created.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    private void initView() {
        sp = new SharedPreferencesUtil(this);
        //初始化目前步数
        if (sp.getInt("set_step") != 0) {
            tvSteps.setText(new StringBuilder(String.valueOf(sp.getInt("set_step"))).toString());
        }
    }

    @Event({R.id.ib_left_top_bar, R.id.set_logout, R.id.rl_set_step, R.id.UserData, R.id.shipping_address, R.id.rl_help, R.id.rl_contact})
    private void onClick(View view) {
        switch (view.getId()) {
            //返回按钮
            case R.id.ib_left_top_bar:
                this.finish();
                break;
            //个人数据
            case R.id.UserData:
                PersonalDataAcitivity.start(this);
                break;
            //收货地址
            case R.id.shipping_address:
                ReceiptActivity.start(this);
                break;
            //目标点击事件
            case R.id.rl_set_step:
                // The dialog view is inflated anew on each tap, so no earlier entry carries over.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_edittext, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
                editText.setHint("请输入你的目标步数...");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button saves nothing; the AlertDialog closes itself.
                        return;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remark = editText.getText().toString();
                        // Hiding the keyboard is wrapped so that a failure there is only printed,
                        // and the goal is still checked and saved.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //判断设置的目标步数是否合法 (at most nine digits, so it fits an int)
                        if (!TextUtils.isEmpty(remark) && TextUtils.isDigitsOnly(remark) && remark.length() < 10) {
                            // Example: "8000" stores 8000 and shows 8000; "0080" stores 80 but
                            // shows 0080 until the screen is built again; "-5", "12a" and
                            // "1234567890" only raise the toast.
                            sp.putInt("set_step", Integer.parseInt(remark));
                            tvSteps.setText(remark);
                        } else {
                            Toast.makeText(SetActivity.this, "请输入正确的目标步数", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
                break;
            //用户注销按钮
            case R.id.set_logout:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.layout.dialog_logout);
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doUpdate() {
                        confirmDialog.dismiss();
                        //返回，更新
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 功能描述：本地账号注销
     */
    private void Logout() {

        // Clears every value held by SharedPreferencesUtil, the step goal included. It then signs
        // out of the NIM auth service and LogoutHelper, ends the analytics profile, opens
        // IndexActivity and closes this screen.
        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(this);
        sharedPreferences.clear();
        //调用云信服务，退出登录
        NIMClient.getService(AuthService.class).logout();
        //退出登录,登出登录账号，注销成功
        LogoutHelper.logout();
        MobclickAgent.onProfileSignOff();
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }
}
