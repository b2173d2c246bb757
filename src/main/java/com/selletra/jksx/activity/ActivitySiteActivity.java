/*
 * Lists activity sites for the location string passed as "locations", one server page at a time,
 * in a list inside a pull-to-refresh scroll view. Pull-down resets curPage so the next load
 * fetches page 1 and clears the list; pull-up fetches the next page and appends to it. Each load
 * posts the location and page, parses the reply into Multifunction, appends its rows to the shared
 * list and signals the handler. The handler enables or disables pull-up by comparing curPage with
 * pageCount, shows or hides the error frame mFL, and resizes the list to its full content height.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.ActivitySiteAdapter;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 活动站点列表页面
 */
@ContentView(R.layout.activity_site)
public class ActivitySiteActivity extends BaseActivity {
    private static final String TAG = ActivitySiteActivity.class.getSimpleName();

    @ViewInject(R.id.scrollView_site_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.lv_site_data)
    private MyListView listView;
    /**
     * Error frame: made visible on LOAD_DATA_NO and hidden again on the next LOAD_DATA_OK.
     */
    @ViewInject(R.id.fl_site)
    private FrameLayout mFL;

    private ActivitySiteAdapter adapter;

    private String locations;

    private String region;

    private SharedPreferencesUtil sharedPreferences;

    /**
     * Number of the page most recently requested; loadSiteData increments it before sending, so
     * while a request is in flight it already holds that page.
     */
    private Integer curPage = 0;
    /**
     * Total page count from the last reply with result 1, compared with curPage to decide whether
     * pull-up stays on.
     */
    private Integer pageCount = 0;

    //标致符
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;

    /**
     * Backing list handed to the adapter itself, so clears and appends here show after
     * notifyDataSetChanged.
     */
    private List<Multifunction.Data> multifunction = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("活动站点");
        initView();
    }

    public static void start(Context context, String locations) {
        Intent intent = new Intent();
        intent.setClass(context, ActivitySiteActivity.class);
        intent.putExtra("locations", locations);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        locations = getIntent().getStringExtra("locations");
        Log.i(TAG, " locations-->:" + locations);

        adapter = new ActivitySiteAdapter(this, multifunction, R.layout.multifunction_item);
        listView.setAdapter(adapter);

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新，从第一页重新加载
                curPage = 0;
                // Setting curPage to 0 makes loadSiteData's increment request page 1, which also
                // clears the old rows.
                loadSiteData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉加载下一页
                loadSiteData();
            }
        });
        refresh();
    }

    /**
     * 设置ListView的高度
     */
    private void resetListViewHeight() {
        // Sums each row's measured height, then adds dividers between rows: three rows of 100 px
        // with a 2 px divider give 300 + 2 × 2 = 304; this is reached only after a reply appended
        // rows, so count − 1 there is at least 0.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            //adapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 刷新  使其一进入页面就加载数据
     */
    private void refresh() {
        // Starts with pull-down only; pull-up is enabled by the handler once page 1 arrives and
        // more pages exist.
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
     * 加载列表数据
     */
    private void loadSiteData() {
        curPage = curPage + 1;
        //当为第一页的时候list就清空原先数据,避免数据重叠问题
        if (curPage == 1) {
            // Notifying right away empties the shown list while the page-1 request is still
            // pending.
            multifunction.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("location", locations);
        map.put("page", curPage);
        //请求服务端
        XUtil.Post(AppConfig.getActiveStationPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Multifunction>() {
                    }.getType();
                    Multifunction mgs = gson.fromJson(result, type);
                    if (mgs.getResult() == 1) {
                        // pageCount is updated even when the page turns out empty.
                        pageCount = mgs.getPageCount();
                        // An empty page, on any page number, goes to LOAD_DATA_NO, which shows the
                        // error frame and turns pull-up off.
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            for (Multifunction.Data rs : mgs.getData()) {
                                // The "/240_200/" URL is only logged; the row objects are appended
                                // unchanged.
                                Log.i(TAG, "Image-->" + AppConfig.getPreviewPage1() + "/240_200/" + rs.getImage());
                                multifunction.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                            return;
                        } else {
                            handler.sendEmptyMessage(LOAD_DATA_NO);
                            Toast.makeText(ActivitySiteActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                handler.sendEmptyMessage(LOAD_DATA_NO);
                // Failures also show a timeout toast on top of the error frame.
                Toast.makeText(ActivitySiteActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //数据加载成功
                case LOAD_DATA_OK:
                    //如果是第一页就允许上拉刷新
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    //如果curPage大于等于pageCount 禁止上拉刷新
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    //数据加载成功时隐藏错误提示
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    //更新UI
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    //重新计算ListView高度
                    resetListViewHeight();
                    break;
                //没有数据或请求出错时显示错误提示
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    // Any failure turns pull-up off; curPage keeps the failed page number, so only
                    // a pull-down, which resets it to 0, starts paging again.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };
}
