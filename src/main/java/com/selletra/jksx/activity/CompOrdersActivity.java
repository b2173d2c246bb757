/*
 * Base screen for a user's paged event orders inside a pull-to-refresh scroll view. Subclasses
 * supply the title, empty text, URL, row adapter and a parser. LoadData posts userId and the next
 * page number, the parser appends rows to the shared orders list, and the outcome reaches a
 * main-thread Handler as one of three messages. Pull-down resets curPage to 0, so the next load
 * clears the list and starts at page 1, while pull-up just asks for the following page. The first
 * load and every reload go through refresh(), which starts that pull-down in code.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CommonAdapter;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的报名、我的购票：当前用户的赛事订单，分页显示；未付款的可以取消，取消后的可以删除。
 */
@ContentView(R.layout.activity_comp_orders)
public abstract class CompOrdersActivity<T> extends BaseActivity {
    private static final String TAG = CompOrdersActivity.class.getSimpleName();
    /**
     * Messages from the network callback to the Handler: rows were added, the request or server
     * failed, or a read added nothing.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;

    @ViewInject(R.id.tv_comp_orders_title)
    private TextView mTitle;
    @ViewInject(R.id.scrollView_comp_orders)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.fl_comp_orders)
    private FrameLayout mFL;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;
    @ViewInject(R.id.lv_comp_orders)
    private MyListView listView;
    private CommonAdapter<T> adapter;
    private String userId;
    /**
     * 已加载到第几页，0表示还没有加载；LoadData先加1再请求
     */
    private Integer curPage = 0;
    /**
     * Total pages from the last successful read, compared with curPage to decide whether pull-up
     * stays on. For example, with pageCount 3, once page 3 loads curPage >= pageCount holds and
     * pull-up is switched off.
     */
    private Integer pageCount = 0;
    private List<T> orders = new ArrayList<T>();

    protected abstract String getTitleText();

    /** 没有订单时的提示 */
    protected abstract String getEmptyText();

    protected abstract String getUrl();

    protected abstract CommonAdapter<T> createAdapter(List<T> orders);

    /**
     * 把一页的订单加到orders里，返回总页数；服务器返回失败时返回-1
     */
    protected abstract int read(String result, List<T> orders);

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // 第一页到了才允许上拉加载下一页，最后一页时关掉上拉
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // This check runs after the page-1 case, so a one-page result (curPage 1,
                    // pageCount 1) sets BOTH and then drops straight back to pull-down only.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // The total row height has changed, so the list's fixed height is recomputed
                    // after the adapter update.
                    resetListViewHeight();
                    break;
                // The overlay with the timeout text is shown whatever rows are already listed, and
                // pull-up is switched off, so a retry goes through pull-down from page 1.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Sent whenever a read adds no rows, including a later page, in which case the
                // empty overlay is shown over the rows already listed.
                case LOAD_DATA_EMPTY:
                    // 最后一条删掉后列表也要清空
                    adapter.notifyDataSetChanged();
                    resetListViewHeight();
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText(getEmptyText());
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        userId = new SharedPreferencesUtil(this).getString("user_id");
        mTitle.setText(getTitleText());
        // The adapter wraps the same orders list that read() fills, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = createAdapter(orders);
        listView.setAdapter(adapter);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to 0 makes LoadData step to page 1 and clear the list first.
                curPage = 0;
                LoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LoadData();
            }
        });
        // The first load also goes through refresh, so it runs the pull-down path after the 500 ms
        // delay.
        refresh();
    }

    @Event(value = R.id.ib_left_top_bar, type = View.OnClickListener.class)
    private void onClick(View v) {
        finish();
    }

    /**
     * 500毫秒后从第一页重新加载（setRefreshing交给下拉监听）；稍等是让刚发出的取消、删除请求先到服务器。
     */
    protected void refresh() {
        // Pull-down only is set before the delayed setRefreshing, so that refresh shows the header
        // and pull-up is not offered while it runs.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    // 重置listview高度：列表放在ScrollView里，高度设为所有行加分割线的高度
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 80 px with a 2 px divider give 240 + 2 × 2 =
        // 244 px, and max(..., 0) keeps an empty list at height 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    private void LoadData() {
        // curPage advances before the request and is not rolled back when it fails; LOAD_DATA_NO
        // then leaves only pull-down, which restarts from page 1.
        curPage += 1;
        if (curPage == 1) {
            // Page 1 starts a fresh list, and later pages append to it.
            orders.clear();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("page", curPage);
        XUtil.Post(getUrl(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    // Comparing sizes before and after the read tells whether this page added
                    // rows, because read appends to the list rather than returning its rows.
                    int before = orders.size();
                    int pages = read(result, orders);
                    // A negative return means the server reported failure, and pageCount then
                    // keeps its previous value.
                    if (pages >= 0) {
                        pageCount = pages;
                        if (orders.size() > before) {
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // Network errors are treated the same as a server failure.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
