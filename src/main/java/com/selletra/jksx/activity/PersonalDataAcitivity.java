/*
 * Shows the signed-in user's profile: initView reads user_id from SharedPreferencesUtil, then
 * initUserData posts it to the archives URL, parses the JSON reply into UserData with Gson and
 * fills nickname, gender, height, weight, hobby, avatar and a user-category label. The approval
 * status from that reply is kept in State, which the top-right button checks later to choose
 * between a first category application and a reapplication that first posts a reset request.
 * initView must run before initUserData, since the request sends userId.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.UserData;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.JksxUtil;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.acitivity_personaldata)
public class PersonalDataAcitivity extends BaseActivity {

    /**
     * Log tag built from the class name.
     */
    private static final String TAG = PersonalDataAcitivity.class.getSimpleName();

    @ViewInject(R.id.iv_head)
    private RoundImageView mHead;
    @ViewInject(value = R.id.rl_user)
    private RelativeLayout rl_user;
    @ViewInject(R.id.rl_nickname)
    private RelativeLayout rl_nickname;
    @ViewInject(R.id.rl_gender)
    private RelativeLayout rl_gender;
    @ViewInject(R.id.rl_height)
    private RelativeLayout rl_height;
    @ViewInject(R.id.rl_weight)
    private RelativeLayout rl_weight;
    @ViewInject(R.id.rl_hobby)
    private RelativeLayout rl_hobby;
    @ViewInject(value = R.id.my_modification)
    private TextView my_modification;

    @ViewInject(R.id.data_user)
    private TextView tv_user;
    @ViewInject(R.id.data_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.data_gender)
    private TextView tv_gender;
    @ViewInject(R.id.data_height)
    private TextView tv_height;
    @ViewInject(R.id.data_weight)
    private TextView tv_weight;
    @ViewInject(R.id.data_hobby)
    private TextView tv_hobby;

    private boolean isFlag = false;
    private static final int CODE_NICK_NAME = 1;
    private static final int CODE_GENDER = 2;
    private static final int CODE_HEIGHT = 3;
    private static final int CODE_WEIGHT = 4;
    private static final int CODE_HOBBY = 5;
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    /**
     * Approval status from the last archives reply; null until that reply arrives and is parsed,
     * which the top-right button treats the same as empty.
     */
    private String State;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Order matters: initView loads userId, which initUserData sends with its request.
        initView();
        initUserData();
    }

    /**
     * 启动PersonalDataAcitivity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PersonalDataAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = this.sharedPreferences.getString("user_id");


    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.my_modification, R.id.ib_left_top_bar, R.id.btn_right_top_bar,})
    private void onClick(View view) {
        switch (view.getId()) {
            // Opens the nickname editor, reports RESULT_OK to any caller that started this screen
            // for a result, and closes this screen.
            case R.id.my_modification:
                NickNameActivity.start(PersonalDataAcitivity.this);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.btn_right_top_bar:
                // TextUtils.isEmpty is true for null too, so a tap before the profile reply
                // arrives also gets the first-application dialog.
                if (TextUtils.isEmpty(State)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalDataAcitivity.this)
                            .setTitle("分用户申请")
                            .setMessage("确认注册用户类别吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AuditActivity.start(PersonalDataAcitivity.this, 3);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    dialog.show();
                } else if (State.equals("2")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalDataAcitivity.this)
                            .setTitle("分用户申请")
                            .setMessage("再次申请用户类别,会注销之前分用户信息,确认再次申请用户类别吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reset request is asynchronous, so AuditActivity starts
                                    // and this screen finishes without waiting for its reply.
                                    logoutUserData();
                                    AuditActivity.start(PersonalDataAcitivity.this, 3);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    dialog.show();
                }
                break;

        }
    }

    /**
     * Posts only user_id to the reset URL; the reply or error is just logged and nothing on screen
     * changes.
     */
    protected void logoutUserData() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);

        XUtil.Post(AppConfig.getResetDifferArchives(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result:" + result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "ex:" + ex);
            }
        });

    }

    private void initUserData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);

        // Reply is handled on the callback; if it is empty, or an error arrives, the fields keep
        // their layout text.
        XUtil.Post(AppConfig.getArchivesUrl(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "UserData---" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    UserData userData = gson.fromJson(result, UserData.class);
                    tv_nickname.setText(userData.getNickname());
                    // Any gender value other than "man" is shown as the female label.
                    if (userData.getGender().equals("man")) {
                        tv_gender.setText("男");
                    } else {
                        tv_gender.setText("女");
                    }
                    tv_height.setText(userData.getHeight());
                    tv_weight.setText(userData.getWeight());
                    tv_hobby.setText(new JksxUtil(PersonalDataAcitivity.this).findNames("hobby", userData.getHobby()));
                    // Height and weight are also cached in shared preferences under the same key
                    // names.
                    sharedPreferences.putString("height", userData.getHeight());
                    sharedPreferences.putString("weight", userData.getWeight());

                    // The avatar is fetched only when a photo path is present, by appending it to
                    // the download base URL.
                    if (!TextUtils.isEmpty(userData.getPhoto())) {
                        DownLoadUtils downLoadUtils = new DownLoadUtils(mHead);
                        downLoadUtils.execute(AppConfig.getDownLoadUrl() + userData.getPhoto());
                    }

                    // Saved for the top-right button handler in onClick.
                    State = userData.getApprovestatus();

                    // An empty status sets the personal label; none of the checks below match
                    // empty, so it stays.
                    if (TextUtils.isEmpty(State)) {
                        tv_user.setText("个人用户");
                    }
                    // Status "3" means rejected, "2" approved with a label chosen by type, "1"
                    // under review; other values leave the label unchanged. For example status "2"
                    // with type "4" shows the sports-instructor label.
                    if ("3".equals(userData.getApprovestatus())) {
                        tv_user.setText("审核未通过");
                    } else if ("2".equals(userData.getApprovestatus())) { //审核通过
                        // Types outside "1" to "7" match no check and leave the label as it was.
                        if (userData.getType().equals("1")) {
                            tv_user.setText("体育行政事业单位");
                        }
                        if (userData.getType().equals("2")) {
                            tv_user.setText("体育社团组织（协会)");
                        }
                        if (userData.getType().equals("3")) {
                            tv_user.setText("俱乐部及企业");
                        }
                        if (userData.getType().equals("4")) {
                            tv_user.setText("社会体育指导员");
                        }
                        if (userData.getType().equals("5")) {
                            tv_user.setText("健身教练");
                        }
                        if (userData.getType().equals("6")) {
                            tv_user.setText("健身专家");
                        }
                        if (userData.getType().equals("7")) {
                            tv_user.setText("个人用户");
                        }
                    } else if ("1".equals(userData.getApprovestatus())) {
                        tv_user.setText("审核中");
                    }

                }
            }

            // Errors add nothing beyond the base callback, so the screen keeps its layout text and
            // State stays null.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });
    }

}
