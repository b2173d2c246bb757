/*
 * Shows the details of one item whose id arrives as the "id" intent extra. Half a second after
 * opening, the pull-down refresh is triggered, and a refresh checks connectivity and posts the id
 * to the server. The JSON reply is parsed with Gson into ActivityDetailPage, which fills the
 * labelled text views, keeps the coordinates and address for the map row, and rebuilds the image
 * carousel. Each branch of the server callback ends by sending a message to the handler, which
 * ends the refresh spinner. Tapping the map row opens MapActivity, and tapping the phone row opens
 * the dialer.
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
import com.selletra.jksx.bean.ActivityDetailPage;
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

/**
 * 活动详细信息页面
 */
@ContentView(R.layout.activity_activity_detail)
public class ActivityDetailPagesActivity extends BaseActivity {
    private static final String TAG = ActivityDetailPagesActivity.class.getSimpleName();

    @ViewInject(R.id.scrollView_activity_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.llAdvertiseBoard)
    private LinearLayout llAdvertiseBoard;

    @ViewInject(R.id.rl_map)
    private RelativeLayout rlMap;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rlPhone;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.region)
    private TextView region;
    @ViewInject(R.id.contactPhone)
    private TextView contactPhone;
    @ViewInject(R.id.contactor)
    private TextView contactor;
    @ViewInject(R.id.buildWay)
    private TextView buildWay;
    @ViewInject(R.id.fitFacility)
    private TextView fitFacility;
    @ViewInject(R.id.activeItem)
    private TextView activeItem;
    @ViewInject(R.id.buildDate)
    private TextView buildDate;
    @ViewInject(R.id.activeDay)
    private TextView activeDay;
    @ViewInject(R.id.personCount)
    private TextView personCount;
    @ViewInject(R.id.introduce)
    private TextView introduce;
    @ViewInject(R.id.remark)
    private TextView remark;
    @ViewInject(R.id.personStructure)
    private TextView personStructure;

    //纬度
    private String Lat;
    //经度
    private String Lng;
    /**
     * Address text as received, without the "详细地址" prefix shown in region, so MapActivity gets the
     * bare address; Lat, Lng and this stay null until a load with an entity succeeds, so a map tap
     * before then passes nulls.
     */
    private String regions;

    /**
     * FITNESS_DATA_OK only ends the refresh, while FITNESS_DATA_NO also shows the busy toast, so
     * the callback picks a code by whether that toast is wanted.
     */
    private static final int FITNESS_DATA_OK = 1;
    private static final int FITNESS_DATA_NO = 2;

    /**
     * Read once in initView and sent unchanged as the "id" request parameter on every load,
     * including later pull-down refreshes.
     */
    private String id;
    /**
     * One list object reused across loads: it is cleared before each load's URLs are added and
     * then handed to initViews.
     */
    private List<String> ImageUri = new ArrayList<>();

    /**
     * Kept so every pull-down can ask NetWorkUtils whether mobile or Wi-Fi is connected before
     * sending a request.
     */
    private ConnectivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the @ContentView layout and fills the @ViewInject fields here; initView must
        // run after this, since it uses pullToRefreshScrollView, which is null before injection.
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("详细信息");
        initView();
    }

    /**
     * Callers open this page through this method so the id lands under the "id" key that initView
     * reads; FLAG_ACTIVITY_SINGLE_TOP avoids stacking a second copy when one is already on top.
     */
    public static void start(Context context, String ids) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityDetailPagesActivity.class);
        intent.putExtra("id", ids);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        Log.i(TAG, "id_-->" + id);

        //判断网络
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only pull-down does any work; pull-up is empty, and refresh() limits the view to
        // PULL_FROM_START anyway.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When offline, the refresh is completed right here, because no request is made
                // and so no handler message would ever end the spinner.
                if (NetWorkUtils.isMobileOrWifiConnected(manager)) {
                    LoadData();
                } else {
                    Toast.makeText(ActivityDetailPagesActivity.this, "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        refresh();
    }

    /**
     * 刷新  使其一进入页面就加载数据
     */
    private void refresh() {
        // setRefreshing fires onPullDownToRefresh in this library, so the first load after 500 ms
        // goes through the same connectivity check as a manual pull.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * View点击事件
     *
     * @param v
     */
    @Event(value = {R.id.rl_map, R.id.rl_phone})
    private void onClick(View v) {
        // Bound by the xUtils @Event annotation to both rows; Lat, Lng and regions are whatever
        // the last successful load stored.
        switch (v.getId()) {
            case R.id.rl_map:
                MapActivity.start(this, Lat, Lng, regions);
                break;
            case R.id.rl_phone:
                String phone = contactPhone.getText().toString();
                // The placeholder is written into contactPhone when the server sends no phone, so
                // comparing the shown text with it tells whether a real number exists;
                // contactPhone gets no label prefix for this reason.
                if (!phone.equals("暂无信息")) {
                    dialPhoneNumber(phone);
                }
                break;
        }
    }

    /**
     * 拨号
     *
     * @param phoneNumber 电话号码
     */
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call;
        // resolveActivity is checked first because startActivity throws ActivityNotFoundException
        // when no app handles the intent.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // 验证是否又可以响应该意图的Activity
        if (intent.resolveActivity(this.getPackageManager()) != null)
            startActivity(intent);
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // The request body holds only the id; the server's reply is handled in onSuccess or
        // onError below.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        //请求服务端
        XUtil.Post(AppConfig.getActivityPage(), map, new MyCallBack<String>() {
            @Override
            @SuppressLint("NewApi")
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body counts as a failure and goes to FITNESS_DATA_NO, which ends the
                // spinner with the busy toast.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ActivityDetailPage>() {
                    }.getType();
                    ActivityDetailPage mgs = gson.fromJson(result, type);
                    // A result other than 1 shows its own "no info" toast and then sends
                    // FITNESS_DATA_OK rather than NO, so the busy toast is not stacked on top of
                    // it.
                    if (mgs.getResult() == 1) {
                        if (mgs.getEntity() != null) {
                            //更新UI
                            name.setText(mgs.getEntity().getName());
                            // Every field below follows one pattern: label plus value when the
                            // value is non-empty, else label plus "暂无信息"; only contactPhone and
                            // remark are shown without a label.
                            region.setText("详细地址 : " + mgs.getEntity().getRegion());
                            regions = mgs.getEntity().getRegion();
                            if (!TextUtils.isEmpty(mgs.getEntity().getContactPhone())) {
                                contactPhone.setText(mgs.getEntity().getContactPhone());
                            } else {
                                contactPhone.setText("暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getContactor())) {
                                contactor.setText("负责人 :  " + mgs.getEntity().getContactor());
                            } else {
                                contactor.setText("负责人 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getBuildWay())) {
                                buildWay.setText("成立方式 :  " + mgs.getEntity().getBuildWay());
                            } else {
                                buildWay.setText("成立方式 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getFitFacility())) {
                                fitFacility.setText("配备设施 :  " + mgs.getEntity().getFitFacility());
                            } else {
                                fitFacility.setText("配备设施 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getActiveItem())) {
                                activeItem.setText("活动项目 :  " + mgs.getEntity().getActiveItem());
                            } else {
                                activeItem.setText("活动项目 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getBuildDate())) {
                                buildDate.setText("成立时间 :  " + mgs.getEntity().getBuildDate());
                            } else {
                                buildDate.setText("成立时间 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getActiveDay())) {
                                activeDay.setText("活动时间 :  " + mgs.getEntity().getActiveDay());
                            } else {
                                activeDay.setText("活动时间 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getPersonStructure())) {
                                personStructure.setText("年龄段 : " + mgs.getEntity().getPersonStructure());
                            } else {
                                personStructure.setText("年龄段 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getPersonCount())) {
                                personCount.setText("指导员数量 :  " +mgs.getEntity().getPersonCount());
                            } else {
                                personCount.setText("指导员数量 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getIntroduce())) {
                                introduce.setText("站点人数 : " + mgs.getEntity().getIntroduce());
                            } else {
                                introduce.setText("站点人数 :  暂无信息");
                            }
                            if (!TextUtils.isEmpty(mgs.getEntity().getRemark())) {
                                remark.setText(mgs.getEntity().getRemark() + "");
                            } else {
                                remark.setText("暂无信息");
                            }
                            // Stored after the texts are set, for onClick to hand to MapActivity.
                            Lat = mgs.getEntity().getLat();
                            Lng = mgs.getEntity().getLng();
                            //轮播图
                            ImageUri.clear();
                            for (ActivityDetailPage.Images rs : mgs.getImages()) {
                                // Each URL is the preview base, then "/600_260/", then the file
                                // path; a file path "a.jpg" on base "B" gives "B/600_260/a.jpg".
                                Log.i(TAG, "Image-->" + AppConfig.getPreviewPage1() + "/600_260/" + rs.getFileUrl());
                                ImageUri.add(AppConfig.getPreviewPage1() + "/600_260/" + rs.getFileUrl());
                            }
                            // ImageUri holds only this load's images.
                            initViews(ImageUri);

                            //处理一些消息
                            handler.sendEmptyMessage(FITNESS_DATA_OK);
                            return;
                        } else {
                            // Result 1 but no entity is treated like a network failure: busy toast
                            // and end of refresh.
                            handler.sendEmptyMessage(FITNESS_DATA_NO);
                        }
                    } else {
                        Toast.makeText(ActivityDetailPagesActivity.this, "抱歉，暂无相关信息", Toast.LENGTH_LONG).show();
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
                // Request failures take the same path as an empty reply.
                handler.sendEmptyMessage(FITNESS_DATA_NO);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the main thread, where the view calls below must happen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //请求数据完成的时候
                case FITNESS_DATA_OK:
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                //加载数据出错的时候
                case FITNESS_DATA_NO:
                    pullToRefreshScrollView.onRefreshComplete();
                    Toast.makeText(ActivityDetailPagesActivity.this, "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 展示滚动广告
     * <p>
     * params uri 图片路径列表
     */
    private void initViews(List<String> uri) {
        // Called only after a load that had an entity, each time with the same ImageUri list
        // object.
        LayoutInflater inflaters = LayoutInflater.from(this);
        // The carousel of an earlier load is removed before this load's one is added.
        Advertisements imageCycleView = new Advertisements(this, true, inflaters, 2000, 1);
        llAdvertiseBoard.removeAllViews();
        llAdvertiseBoard.addView(imageCycleView.initView(uri));
    }
}
