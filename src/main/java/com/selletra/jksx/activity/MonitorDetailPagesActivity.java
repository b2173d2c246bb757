/*
 * Shows the details of one monitoring site, picked by the "id" extra that start() puts in the
 * launch intent. After views are injected, refresh() starts the pull-to-refresh spinner, which
 * runs the same pull-down listener a user's pull would. LoadData() posts the id to the server,
 * parses the JSON into MonitorDetailPage, fills the text views and builds the image carousel. It
 * also stores the region and coordinates that the map click uses later. Every load outcome goes to
 * the handler on the main thread, which stops the spinner and shows a toast on failure.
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
import com.selletra.jksx.bean.MonitorDetailPage;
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
 * 监测站点详细页面
 */
@ContentView(R.layout.activity_monitor_detail)
public class MonitorDetailPagesActivity extends BaseActivity {
    private static final String TAG = MonitorDetailPagesActivity.class.getSimpleName();
    @ViewInject(R.id.scrollView_monitor_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.siteName)
    private TextView siteName;
    @ViewInject(R.id.region)
    private TextView region;
    @ViewInject(R.id.linkMan)
    private TextView linkMan;
    @ViewInject(R.id.linkPhone)
    private TextView linkPhone;
    @ViewInject(R.id.grade)
    private TextView grade;
    @ViewInject(R.id.area)
    private TextView area;
    @ViewInject(R.id.workerNum)
    private TextView workerNum;
    @ViewInject(R.id.monitorNum)
    private TextView monitorNum;
    @ViewInject(R.id.siteContent)
    private TextView siteContent;
    @ViewInject(R.id.remark)
    private TextView remark;
    @ViewInject(R.id.rl_map)
    private RelativeLayout rlMap;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rlPhone;
    @ViewInject(R.id.llAdvertiseBoard)
    private LinearLayout llAdvertiseBoard;

    private List<String> ImageUri = new ArrayList<>();
    private ConnectivityManager manager;
    private String id;
    private String regions;
    private String Lat;
    private String Lng;

    /**
     * Launches this screen for one site; the id is read back in initView() under the same "id"
     * key.
     */
    public static void start(Context context,String id) {
        Intent intent = new Intent();
        intent.setClass(context, MonitorDetailPagesActivity.class);
        intent.putExtra("id",id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the layout from @ContentView, fills the @ViewInject fields and binds the @Event
        // click handler; this must come before initView(), which uses those fields.
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("详细信息");
        initView();
    }

    private void initView(){
        // A missing extra leaves id null, and the request is then sent with a null "id" value.
        id = getIntent().getStringExtra("id");
        Log.i(TAG, "id_-->" + id);
        /**
         * 获取我的网络连接信息
         */
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        /**
         * 下拉刷新数据
         */
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) { // 下拉
                // Load only when mobile or Wi-Fi reports connected. Otherwise no request is made,
                // so the spinner has to be stopped here. Both are read at each pull-down.
                if (!NetWorkUtils.isMobileOrWifiConnected(manager)) {
                    Toast.makeText(MonitorDetailPagesActivity.this, "网络繁忙，请稍后再试！",
                            Toast.LENGTH_LONG).show();
                    pullToRefreshScrollView.onRefreshComplete();
                } else {
                    // The spinner is stopped later by the handler once the request finishes.
                    LoadData();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) { // 上拉
            }
        });
        refresh();
    }

    /**
     * 刷新加载数据
     */
    private void refresh() {
        // Only pull-down is allowed, since this page has a single record and nothing to page
        // through.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The refresh starts 500 ms later on the main thread, so the spinner appears once the
        // screen is up, and loading then goes through onPullDownToRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * xUtils binds this private method as the click listener for both rows during inject().
     */
    @Event(type = View.OnClickListener.class,value = {R.id.rl_map, R.id.rl_phone })
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rl_map:
                // Lat, Lng and regions stay null until a load succeeds, so a tap before then opens
                // the map with null values.
                MapActivity.start(this,Lat,Lng,regions);
                break;
            case R.id.rl_phone:
                String phone = linkPhone.getText().toString();
                // Must match the placeholder that LoadData writes when the phone is empty, or the
                // dialer would open with the placeholder text.
                if (!phone.equals("暂无信息")){
                    dialPhoneNumber(phone);
                }
                break;
            default:
                break;
        }
    }

    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // The dialer starts only if some app handles ACTION_DIAL; otherwise the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 获取详细页数据
     */
    private void LoadData(){
        // The site id is the only request parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        XUtil.Post(AppConfig.getMonitorSite(), map, new MyCallBack<String>() {
            @Override
            @SuppressLint("NewApi")
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body counts as a failure and shows the busy-network toast.
                if(!TextUtils.isEmpty(result)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<MonitorDetailPage>() {
                    }.getType();
                    MonitorDetailPage mgs = gson.fromJson(result, type);
                    // A result of 1 marks success; any other value shows "no information" and then
                    // sends LOAD_DATA_OK, so the spinner stops without a second toast.
                    if (mgs.getResult() == 1){
                        // A success flag with no entity is treated as a failure.
                        if (mgs.getEntity() != null){
                            siteName.setText(mgs.getEntity().getSiteName()); // 站点名称
                            region.setText("详细地址 : " + mgs.getEntity().getRegion()); //详细地址
                            // The bare region, without the label, is kept for the map screen.
                            regions = mgs.getEntity().getRegion();
                            // The phone is shown without a label so onClick can dial the text
                            // directly.
                            if(!TextUtils.isEmpty(mgs.getEntity().getLinkPhone())) { // 联系电话
                                linkPhone.setText(mgs.getEntity().getLinkPhone());
                            }else{
                                linkPhone.setText("暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getLinkMan())) { // 负责人
                                linkMan.setText("负责人 :  " + mgs.getEntity().getLinkMan());
                            }else{
                                linkMan.setText("负责人 :  " + "暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getGrade())) { // 站点等级
                                grade.setText("站点等级 :  " + mgs.getEntity().getGrade());
                            }else{
                                grade.setText("站点等级 :  " + "暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getArea())) { // 站点面积
                                area.setText("站点面积 :  " + mgs.getEntity().getArea());
                            }else{
                                area.setText("站点面积 :  " + "暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getWorkerNum())) { // 工作人数
                                workerNum.setText("工作人员数量 :  " + mgs.getEntity().getWorkerNum());
                            }else{
                                workerNum.setText("工作人员数量 :  " + "暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getMonitorNum())) { // 监测人数
                                monitorNum.setText("每年监测人次 :  " + mgs.getEntity().getMonitorNum());
                            }else{
                                monitorNum.setText("每年监测人次 :  " +"暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getSiteContent())) { // 站点简介
                                // Site content is rendered as HTML markup, not plain text.
                                siteContent.setText(Html.fromHtml(mgs.getEntity().getSiteContent()));
                            }else{
                                siteContent.setText("暂无信息");
                            }
                            if(!TextUtils.isEmpty(mgs.getEntity().getRemark())) { // 备注
                                remark.setText("备注 : " + mgs.getEntity().getRemark());
                            }else{
                                remark.setText("备注 :  " + "暂无信息");
                            }
                            // Kept as strings and passed to MapActivity unchanged.
                            Lat = mgs.getEntity().getLat();
                            Lng = mgs.getEntity().getLng();

                            // Clearing first keeps a repeat pull-down from adding the same images
                            // twice.
                            ImageUri.clear();
                            for (MonitorDetailPage.Images image : mgs.getImages()){
                                Log.i(TAG, "Image-->" + AppConfig.getPreviewPage1() + "/600_260/" + image.getFileUrl());
                                // Each URL is the preview base plus the "/600_260/" path plus the
                                // file URL; for example, file URL "a.jpg" gives base +
                                // "/600_260/a.jpg".
                                ImageUri.add(AppConfig.getPreviewPage1() + "/600_260/" + image.getFileUrl());
                            }
                            // Runs even when the image list is empty, so an earlier carousel is
                            // replaced either way.
                            initViews(ImageUri); //多图片轮播
                            // Sent only after all views are filled, so the spinner stops once the
                            // page is complete.
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        }else {
                            handler.sendEmptyMessage(LOAD_DATA_NO);
                        }
                    }else {
                        Toast.makeText(MonitorDetailPagesActivity.this, "抱歉，暂无相关信息", Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(LOAD_DATA_OK);
                    }
                }else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // Request errors end the same way as bad data: the spinner stops and a toast is
                // shown.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // Success stops the spinner and nothing else; the views were filled in the
                    // callback.
                    pullToRefreshScrollView.onRefreshComplete();    // 刷新数据
                    break;
                case LOAD_DATA_NO:
                    pullToRefreshScrollView.onRefreshComplete();    // 刷新数据
                    // A failure keeps whatever the views showed before and only informs the user.
                    Toast.makeText(MonitorDetailPagesActivity.this, "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 循环播放广告
     */
    private void initViews(List<String> uri) {
        LayoutInflater inflaters = LayoutInflater.from(this);
        // The carousel is built from the whole URL list and replaces the earlier one in
        // llAdvertiseBoard.
        llAdvertiseBoard.removeAllViews();
        // The carousel view is built from the full URL list and added as the board's only child.
        llAdvertiseBoard.addView(new Advertisements(this, true, inflaters,
                2000, 1).initView(uri));
    }

    /**
     * Message codes for handler. LOAD_DATA_NO is the failure code.
     */
    private static final int LOAD_DATA_OK = 1;// 数据加载正常
    /**
     * Value 2 is used for every failure path: an empty body, a missing entity and a request error.
     */
    private static final int LOAD_DATA_NO = 2;// 数据加载异常
}
