/*
 * Shows the details of one association whose id arrives through start, and lets the user dial its
 * contact number or open its location on a map. initView stores the id, registers a pull-down
 * listener and calls refresh, whose delayed setRefreshing fires that listener to run the first
 * load. LoadData posts the id; a reply with result 1 and an entity fills the text views, stores
 * Lat, Lng and regions for the map button and rebuilds the image carousel from the returned file
 * URLs. Every outcome ends with a handler message that stops the refresh spinner, with a
 * network-busy toast on failure. The click handler reads the stored coordinates and the displayed
 * phone text, so both reflect the last successful load.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.TurnvereinDetailPage;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.NetWorkUtils;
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

@ContentView(R.layout.activity_turnverein_detail)
public class TurnvereinDetailPagesActivity extends BaseActivity {

    private static final String TAG = TurnvereinDetailPagesActivity.class
            .getSimpleName();

    /**
     * Handler message codes: FITNESS_DATA_OK only stops the spinner, FITNESS_DATA_NO also shows a
     * network-busy toast.
     */
    private static final int FITNESS_DATA_OK = 1;

    private static final int FITNESS_DATA_NO = 2;

    @ViewInject(R.id.scrollView_turnerein_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    // 协会名称
    @ViewInject(R.id.jointName)
    private TextView jointName;

    // 协会详细地址
    @ViewInject(R.id.region)
    private TextView region;

    // 负责人电话
    @ViewInject(R.id.contactorPhone)
    private TextView contactorPhone;

    // 负责人
    @ViewInject(R.id.contactor)
    private TextView contactor;

    // 简要介绍
    @ViewInject(R.id.intro)
    private TextView intro;

    // 拨打电话
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rlPhone;

    //查看地图
    @ViewInject(R.id.rl_map)
    private RelativeLayout rlMap;


    // 推荐广告
    @ViewInject(R.id.llAdvertiseBoard)
    private LinearLayout llAdvertiseBoard;

    /**
     * Looked up once in initView and handed to NetWorkUtils on every pull-down.
     */
    private ConnectivityManager manager;

    /**
     * Full image URLs for the carousel, cleared and refilled on each successful load.
     */
    private List<String> ImageUri = new ArrayList<String>();

    private String id;

    /**
     * Coordinates and address text from the last loaded entity, passed to MapActivity by the map
     * click; they stay null until a load with an entity succeeds.
     */
    private String Lat;

    private String Lng;

    private String regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("详细信息");
        initView();
    }

    /**
     * Passes the association id as the "id" extra, read once in initView; with
     * FLAG_ACTIVITY_SINGLE_TOP an instance already on top is reused without running onCreate.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, TurnvereinDetailPagesActivity.class);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Connection state is fetched at each pull, so it is the state the device has then.
        id = getIntent().getStringExtra("id");
        Log.i(TAG, "id_-->" + id);
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Without a mobile or Wi-Fi connection no request is sent, so the spinner
                        // is stopped here directly since no handler message will follow.
                        if (!NetWorkUtils.isMobileOrWifiConnected(manager)) {
                            Toast.makeText(TurnvereinDetailPagesActivity.this,
                                    "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                            pullToRefreshScrollView.onRefreshComplete();
                        } else {
                            LoadData();
                        }
                    }

                    // Left empty; refresh sets the mode to pull from start only, so the user
                    // cannot trigger this.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }

                });
        refresh();
    }

    /**
     * Restricts pulling to the top and, after 500 ms, shows the refreshing header; setRefreshing
     * calls onPullDownToRefresh, which does the network check and the first load.
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FITNESS_DATA_OK:
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case FITNESS_DATA_NO:
                    pullToRefreshScrollView.onRefreshComplete();
                    Toast.makeText(TurnvereinDetailPagesActivity.this,
                            "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;
    };

    /**
     * Bound by xUtils during x.view().inject to the click events of both rows.
     */
    @Event(value = {R.id.rl_phone, R.id.rl_map}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_phone:
                // "暂无信息" is the placeholder LoadData writes when the server gives no phone, so
                // tapping it does nothing; any other text is dialed as shown.
                if (!contactorPhone.getText().toString().equals("暂无信息")) {
                    String num = contactorPhone.getText().toString();
                    dialPhoneNumber(num);
                }

                break;
            case R.id.rl_map:
                // Before a successful load Lat, Lng and regions are still null and are passed on
                // as null.
                MapActivity.start(TurnvereinDetailPagesActivity.this, Lat, Lng,regions);
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
     * resolveActivity check skips the start when no app handles it, which would otherwise throw
     * ActivityNotFoundException.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 请求数据
     */
    private void LoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The server looks up a single record by this id.
        map.put("id", id);
        XUtil.Post(AppConfig.getJoint(),
                map, new MyCallBack<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.i(TAG, "result ---->" + result);
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<TurnvereinDetailPage>() {
                            }.getType();
                            TurnvereinDetailPage mgs = gson.fromJson(result,
                                    type);
                            // A result other than 1 shows a no-information toast and then sends
                            // FITNESS_DATA_OK, so the spinner stops without the network-busy toast
                            // as well.
                            if (mgs.getResult() == 1) {
                                if (mgs.getEntity() != null) {
                                    jointName.setText(mgs.getEntity().getJointName());
                                    // Stored even when empty, so the map receives the raw region
                                    // while the label shows the placeholder.
                                    regions = mgs.getEntity().getRegion();
                                    if (!TextUtils.isEmpty(mgs.getEntity().getRegion())){
                                        region.setText("详细地址 : " + mgs.getEntity().getRegion());
                                    }else {
                                        region.setText("详细地址 :  " + "暂无信息");
                                    }

                                    if (!TextUtils.isEmpty(mgs.getEntity()
                                            .getContactorPhone())) {
                                        // Set without a label prefix because onClick dials exactly
                                        // this text.
                                        contactorPhone.setText(mgs.getEntity().getContactorPhone());
                                    } else {
                                        contactorPhone.setText("暂无信息");
                                    }

                                    if (!TextUtils.isEmpty(mgs.getEntity()
                                            .getContactor())) {
                                        contactor.setText("负责人 :  "
                                                + mgs.getEntity()
                                                .getContactor());
                                    } else {
                                        contactor.setText("负责人 :  "
                                                + "暂无信息");
                                    }
                                    if (!TextUtils.isEmpty(mgs.getEntity()
                                            .getIntro())) {
                                        // Html.fromHtml renders the intro's markup as styled text
                                        // instead of showing the tags.
                                        intro.setText(Html.fromHtml(mgs
                                                .getEntity().getIntro()));
                                    } else {
                                        intro.setText("暂无信息");
                                    }
                                    Lat = mgs.getEntity().getLat();
                                    Lng = mgs.getEntity().getLng();

                                    // Cleared first so a second pull-down does not add the same
                                    // images twice.
                                    ImageUri.clear();
                                    for (TurnvereinDetailPage.Images rs : mgs.getImages()) {
                                        Log.i(TAG, "Image-->"
                                                + AppConfig.getPreviewPage1()
                                                + "/600_260/"
                                                + rs.getFileUrl());
                                        // Each URL is the preview base, the fixed "/600_260/"
                                        // segment and the file URL; a file URL "a.jpg" gives base
                                        // + "/600_260/a.jpg".
                                        ImageUri.add(AppConfig
                                                .getPreviewPage1()
                                                + "/600_260/"
                                                + rs.getFileUrl());
                                    }

                                    // Each call replaces the carousel view in llAdvertiseBoard.
                                    initViews(ImageUri);
                                    handler.sendEmptyMessage(FITNESS_DATA_OK);
                                } else {
                                    handler.sendEmptyMessage(FITNESS_DATA_NO);
                                }

                            } else {
                                Toast.makeText(
                                        TurnvereinDetailPagesActivity.this,
                                        "抱歉，暂无相关信息", Toast.LENGTH_LONG).show();
                                handler.sendEmptyMessage(FITNESS_DATA_OK);
                            }
                        } else {
                            handler.sendEmptyMessage(FITNESS_DATA_NO);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.i(TAG, "onError ---->" + ex);
                        // A failed request, like an empty reply or one without an entity, reaches
                        // FITNESS_DATA_NO and its network-busy toast.
                        handler.sendEmptyMessage(FITNESS_DATA_NO);
                    }
                });
    }

    // 自动轮播启用开始 滑动底部标签
    private void initViews(List<String> uri) {
        // Builds a carousel from the given image URLs and puts it on the advertisement board in
        // place of the earlier one.
        LayoutInflater inflaters = LayoutInflater.from(this);
        // A new Advertisements instance is made on every call rather than reused.
        Advertisements advertisements = new Advertisements(this, true, inflaters,
                2000, 1);
        llAdvertiseBoard.removeAllViews();
        llAdvertiseBoard.addView(advertisements.initView(uri));
    }


}
