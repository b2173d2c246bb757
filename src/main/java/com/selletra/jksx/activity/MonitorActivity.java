/*
 * Lists monitoring sites for a location passed in the launch intent, one server page per request.
 * refresh() starts a pull-down after 500 ms. The pull listener resets or advances curPage and
 * calls loadData, whose callback appends rows and posts OK or NO to handler. handler updates the
 * adapter, pull mode, empty overlay and list height on the main thread. Unlike the invoice list,
 * the pageCount the server reports decides whether pull-up stays on.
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
import com.selletra.jksx.adapter.MonitorAdapter;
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
 * 监测站点
 */
@ContentView(R.layout.activity_monitor)
public class MonitorActivity extends BaseActivity {
    private static final String TAG = MonitorActivity.class.getSimpleName();
    /**
     * LOAD_DATA_OK means a page added rows, and LOAD_DATA_NO means no rows came back or the
     * request failed.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;

    @ViewInject(R.id.lv_monitor_data)
    private MyListView listView;
    @ViewInject(R.id.scrollView_monitor_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.fl_monitor)
    private FrameLayout mFL;

    /**
     * locations is the only one of these two fields that any code here reads or writes.
     */
    private String region;
    private String locations;
    private MonitorAdapter adapter;
    private SharedPreferencesUtil sharedPreferences;
    /**
     * Page last requested: 0 before any load, reset by a pull-down and raised by 1 in each
     * loadData, so it matches the page parameter sent.
     */
    private Integer curPage = 0;
    /**
     * Taken from each response with result 1; handler compares it with curPage to decide whether
     * another pull-up is offered.
     */
    private Integer pageCount = 0;
    /**
     * Backing list handed to the adapter by reference; rows of all loaded pages gather here.
     */
    private List<Multifunction.Data> multifunction = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();

        setTitle("监测站点");
        initView();
    }

    /**
     * SINGLE_TOP makes a launch while this screen is already on top reuse it instead of stacking a
     * second one; the locations extra is read only in initView.
     */
    public static void start(Context context, String locations) {
        Intent intent = new Intent();
        intent.putExtra("locations", locations);
        intent.setClass(context, MonitorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        // Sent as the location parameter on every request; getStringExtra gives null if the extra
        // is missing.
        locations = getIntent().getStringExtra("locations");
        Log.i(TAG, " locations-->:" + locations);

        adapter = new MonitorAdapter(MonitorActivity.this, multifunction, R.layout.multifunction_item);
        listView.setAdapter(adapter);

        // Pull-down sets curPage to 0 so the next request is page 1; pull-up asks for curPage + 1.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });
        refresh();
    }

    /**
     * Sizes the list to show all rows so the outer scroll view scrolls them; same sum of measured
     * row heights plus dividers as in the invoice list.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Starts a page-1 reload by allowing only pull-from-start and starting a refresh in code after
     * 500 ms, which runs the pull-down listener.
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500L);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // With pageCount 3: page 1 sets BOTH, page 2 keeps it, and page 3 meets
                    // curPage >= pageCount and goes back to PULL_FROM_START, so no fourth pull-up
                    // is offered.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Rows are back, so any overlay left by an earlier empty or failed load is
                    // hidden.
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    resetListViewHeight();
                    break;
                // No rows or a request error: the empty overlay is shown and the refresh ends, and
                // rows of earlier pages stay (a pull-down has already cleared them).
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Sends location and page, and for page 1 clears the old rows, on screen too, before the
     * request.
     */
    private void loadData() {
        curPage += 1;
        if (curPage == 1) {
            multifunction.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("location", locations);
        // curPage is already advanced, so the first request sends page 1.
        map.put("page", curPage);

        XUtil.Post(AppConfig.getMonitorSitePage(), map, new MyCallBack<String>() {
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
                        // Set before the row check, so it is updated even when this page is empty.
                        pageCount = mgs.getPageCount();
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            for (Multifunction.Data rs : mgs.getData()) {
                                // Builds the preview image path only for the log; the row is
                                // stored as it came.
                                Log.i(TAG, "Image-->" + AppConfig.getPreviewPage1() + "/240_200/" + rs.getImage());
                                multifunction.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            // An empty page also shows a short toast on top of the overlay.
                            handler.sendEmptyMessage(LOAD_DATA_NO);
                            Toast.makeText(MonitorActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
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
                // A failed request shows a timeout toast and then takes the same NO path as an
                // empty page.
                Toast.makeText(MonitorActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
