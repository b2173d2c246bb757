/*
 * Lists the sports associations for a location passed in through start, loading them page by page
 * from the server into a list that grows inside a pull-to-refresh scroll view. onCreate injects
 * the views and calls initView, which binds the adapter to the shared row list, registers the pull
 * listeners and, through refresh, starts the first load after a short delay. A pull-down resets
 * curPage so loadData fetches page 1 and replaces the rows, while a pull-up fetches the next page
 * and appends it. Each server reply becomes a handler message, and the handler sets the refresh
 * mode, the frame's visibility and the list height from curPage and pageCount.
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
import com.selletra.jksx.adapter.TurnvereinAdapter;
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
 * 体育协会
 *
 */
@ContentView(R.layout.activity_turnverein)
public class TurnvereinActivity extends BaseActivity {

    private static final String TAG = TurnvereinActivity.class.getSimpleName();

    @ViewInject(R.id.lv_turnverein_data)
    private MyListView listView;

    @ViewInject(R.id.fl_turnverein)
    private FrameLayout mFL;

    @ViewInject(R.id.scrollView_turnverein_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Message codes sent by the loadData callbacks: LOAD_DATA_OK after rows were appended to
     * multifunction, LOAD_DATA_NO after an error, an empty reply, a result other than 1 or a page
     * without rows.
     */
    private static final int LOAD_DATA_OK = 1;

    private static final int LOAD_DATA_NO = 2;

    private String region;

    private SharedPreferencesUtil sharedPreferences;

    /**
     * Page last requested, starting at 0 so the first loadData asks for page 1; pageCount is the
     * total the server last reported and decides when pull-up is switched off.
     */
    private Integer curPage = 0;

    private Integer pageCount = 0;

    /**
     * The same list instance is handed to the adapter in initView, so rows added here show once
     * notifyDataSetChanged is called.
     */
    private List<Multifunction.Data> multifunction = new ArrayList<Multifunction.Data>();

    private TurnvereinAdapter adapter;

    private String locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("体育协会");
        initView();
    }

    /**
     * Passes the location filter as the "locations" extra. With FLAG_ACTIVITY_SINGLE_TOP, an
     * instance already on top is reused, so onCreate and initView do not run again for that start.
     */
    public static void start(Context context, String locations) {
        Intent intent = new Intent();
        intent.putExtra("locations", locations);
        intent.setClass(context, TurnvereinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 初始化View
     */
    private void initView() {
        locations = getIntent().getStringExtra("locations");
        Log.i(TAG, " locations-->:" + locations);
        adapter = new TurnvereinAdapter(this, multifunction,
                R.layout.multifunction_item);
        listView.setAdapter(adapter);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Resetting to 0 makes loadData's increment request page 1, which also
                        // clears the old rows.
                        curPage = 0;
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Leaves curPage as is, so loadData asks for the page after the last one
                        // loaded.
                        loadData();
                    }

                });
        refresh();

    }

    /**
     * Sets the list's height to fit every row at once: each row view is built, measured with
     * measure(0, 0), an unspecified size, and summed, then one divider per gap is added. For
     * example three rows of 100px with 2px dividers give 300 + 2 × 2 = 304px.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Limits pulling to the top, then after 500 ms shows the refreshing header; setRefreshing
     * calls the pull-down listener, which runs the first load.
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
                case LOAD_DATA_OK:
                    // After page 1 loads both directions are enabled; if it was also the last page
                    // (curPage 1, pageCount 1) the next check switches back to pull-down only,
                    // while with pageCount 3 pull-up stays on until page 3 has loaded.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + curPage);
                    Log.i(TAG, "pageCount ->" + pageCount);
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // The frame is shown after a failed load and hidden again once rows arrive.
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Runs after notifyDataSetChanged so the height is measured over the new rows.
                    resetListViewHeight();
                    break;

                case LOAD_DATA_NO:
                    // The page that failed or came back empty is the next one a pull-up asks for.
                    curPage -= 1;
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    // Stops the spinner without changing the mode, so a failed pull-up can be
                    // tried again.
                    pullToRefreshScrollView.onRefreshComplete();
                    break;

            }
        }

        ;
    };

    /**
     * 请求数据
     */
    private void loadData() {
        // curPage is incremented before the request, so it always holds the page being fetched.
        // Page 1 drops the old rows, on screen too, before the new ones arrive.
        curPage++;
        if (curPage == 1) {
            multifunction.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The request carries the location filter and the 1-based page number.
        map.put("location", locations);
        map.put("page", curPage);
        XUtil.Post(AppConfig.getJointPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Multifunction>() {
                    }.getType();
                    Multifunction mgs = gson.fromJson(result, type);
                    // Only a result of 1 updates pageCount or the list. Other results, like an
                    // empty reply, end as a failed request.
                    if (mgs.getResult() == 1) {
                        pageCount = mgs.getPageCount();
                        // With result 1 but no rows, pageCount is still updated, LOAD_DATA_NO
                        // rolls curPage back and a toast says there is no matching information.
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            for (Multifunction.Data rs : mgs.getData()) {

                                Log.i(TAG, "Image-->" + AppConfig.getPreviewPage1()
                                        + "/240_200/" + rs.getImage());

                                multifunction.add(rs);
                            }
                            // Sent once per page after every row has been appended, so the handler
                            // refreshes the adapter a single time.
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            handler.sendEmptyMessage(LOAD_DATA_NO);
                            Toast.makeText(TurnvereinActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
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
                // Shows a timeout toast, then LOAD_DATA_NO rolls back curPage so the next pull-up
                // asks for the same page again.
                Toast.makeText(TurnvereinActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
