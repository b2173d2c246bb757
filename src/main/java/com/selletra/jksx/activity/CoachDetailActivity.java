/*
 * Shows the details of one coach, chosen by an id passed in the launching Intent. start() puts
 * that id under the "id" extra; onCreate binds the views, then initView reads the id back and
 * LoadData posts it to the coach endpoint. The answer is parsed into CoachDetailPage, and when it
 * reports success with an entity, the text views are filled, with "暂无信息" shown for most empty
 * fields. Tapping the phone text opens the dialer with the number now shown, and the top-bar back
 * button closes the screen.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.CoachDetailPage;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.Advertisements;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_coach_detail)
public class CoachDetailActivity extends BaseActivity {

    private static final String TAG = CoachDetailActivity.class.getSimpleName();
    private static final int FITNESS_DATA_OK = 1;
    private static final int FITNESS_DATA_NO = 2;

    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rlPhone;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.region)
    private TextView region;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.type)
    private TextView type;
    @ViewInject(R.id.nation)
    private TextView nation;
    @ViewInject(R.id.items)
    private TextView items;
    @ViewInject(R.id.healthStatus)
    private TextView healthStatus;
    @ViewInject(R.id.grade)
    private TextView grade;
    @ViewInject(R.id.llAdvertiseBoard)
    private LinearLayout llAdvertiseBoard;

    private String Lat;
    private String Lng;
    private String id;

    private ConnectivityManager manager;
    private NetworkInfo gprs;
    private NetworkInfo wifi;

    private List<String> ImageUri = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initView, because LoadData's callback writes into these
        // injected TextViews, which stay null until this call.
        x.view().inject(this);
        initView();
    }

    /**
     * The caller's id travels under the key "id", which initView reads back. With SINGLE_TOP, an
     * instance already at the top of the task is reused rather than recreated, and only onCreate
     * reads the extra, so such a reused screen keeps showing its earlier coach.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, CoachDetailActivity.class);
        intent.putExtra("id", id);
        //  给Intent包裹的Activity添加标签FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The same handler serves both the phone text and the top-bar back button, and the view id
     * picks the branch.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.phone, R.id.ib_left_top_bar})
    private void onClick(View view) {
        switch (view.getId()) {
            //  返回
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.phone:
                // The number dialled is whatever the phone view holds at tap time: the server's
                // value once loaded, or the layout's own text before the answer arrives.
                String call = phone.getText().toString();
                dialPhoneNumber(call);
                break;

        }
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public void dialPhoneNumber(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so it
        // needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        // Without this check, startActivity would throw ActivityNotFoundException on a device with
        // no dialer; with it, the tap simply does nothing there.
        if (intent.resolveActivity(getPackageManager()) != null) {
            //  确保手机中有相应的应用或组建可以处理该 intent
            startActivity(intent);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // A launch without the extra leaves id null, and that null is still put into the request
        // map unchanged.
        id = intent.getStringExtra("id");
        Log.i(TAG, "id_-->" + id);
        LoadData();
    }

    private void LoadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        XUtil.Post(AppConfig.getCoach(), map, new MyCallBack<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body skips every update, so the views keep the text from the layout.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type types = new TypeToken<CoachDetailPage>() {
                    }.getType();
                    CoachDetailPage mgs = gson.fromJson(result, types);
                    // Only a result code of 1 with a non-null entity changes the screen. Any other
                    // code, and any request error, which onError only logs, leaves the views
                    // untouched and shows the user no message.
                    if (mgs.getResult() == 1) {
                        if (mgs.getEntity() != null) {
                            name.setText(mgs.getEntity().getName());
                            phone.setText(mgs.getEntity().getPhone());
                            region.setText("地址 : " + mgs.getEntity().getAddress());
                            if (!TextUtils.isEmpty(mgs.getEntity().getSex())) {
                                // Only the exact string "woman" maps to 女. Any other non-empty
                                // value, such as "Woman" or "man", shows 男.
                                if ("woman".equals(mgs.getEntity().getSex())) {
                                    sex.setText("性别 : 女");
                                } else {
                                    sex.setText("性别 : 男");
                                }
                            } else {
                                sex.setText("性别 : 暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getType())) {
                                type.setText("指导类型 :  " + mgs.getEntity().getType());
                            } else {
                                type.setText("指导类型 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getNation())) {
                                nation.setText("民族 :  " + mgs.getEntity().getNation());
                            } else {
                                nation.setText("民族:  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getGrade())) {
                                grade.setText("等级 :  " + mgs.getEntity().getGrade());
                            } else {
                                grade.setText("等级 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getItems())) {
                                items.setText("指导项目:  " + mgs.getEntity().getItems());
                            } else {
                                items.setText("指导项目 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getHealthStatus())) {
                                healthStatus.setText("健康状况:  " + mgs.getEntity().getHealthStatus());
                            } else {
                                healthStatus.setText("健康状况 :  暂无信息");
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }

        });
    }

    private void initViews(List<String> uri) {
        //  初始化LayoutInflater
        LayoutInflater inflaters = LayoutInflater.from(this);
        //  创建广告视图
        Advertisements advertiseBoardView = new Advertisements(this, true, inflaters, 2000, 1);
        //  初始化数据
        View view = advertiseBoardView.initView(uri);
        llAdvertiseBoard.addView(view);
    }

}
