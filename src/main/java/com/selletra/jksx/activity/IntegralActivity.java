/*
 * Shows the user's points records as a paged list inside a pull-to-refresh scroll view. Pulling
 * down resets curPage and reloads, and pulling up fetches the next page. LoadData advances
 * curPage, clears the list on page 1, and posts page and userId. The callback appends server
 * results to IntegralData, which the adapter shares, then sends one of three codes to the handler.
 * The handler either shows the list or an overlay message, chooses which pull directions stay
 * enabled by comparing curPage with pageCount, and resizes the list. One refresh is triggered half
 * a second after creation.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.IntegralAdapter;
import com.selletra.jksx.bean.Integral;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_integral)
public class IntegralActivity extends BaseActivity {
    /**
     * Built over IntegralData itself, so rows appended to that list appear after
     * notifyDataSetChanged.
     */
    private IntegralAdapter adapter;
    private static final String TAG = IntegralActivity.class.getSimpleName();
    @ViewInject(R.id.lv_integral_data)
    private MyListView listView;
    /**
     * Overlay for empty or failed loads. mTextView holds its message.
     */
    @ViewInject(R.id.fl_integral)
    private FrameLayout mFL;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;
    @ViewInject(R.id.scrollView_integral_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Last page requested, counted from 1 after LoadData increments it. A value of 0 means the
     * next load starts over.
     */
    private Integer curPage = 0;
    /**
     * Total pages reported by the server. It is updated only when result equals 1.
     */
    private Integer pageCount = 0;
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    private List<Integral.Data.Results> IntegralData = new ArrayList<Integral.Data.Results>();
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IntegralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // The first page enables both directions so later pages can be pulled up. Once
                    // curPage reaches pageCount, only pull-down stays enabled. For example, with
                    // pageCount 3, pages 1 and 2 keep BOTH, and page 3 switches to
                    // PULL_FROM_START.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Runs after notifyDataSetChanged so that the height is measured with the new
                    // rows.
                    resetListViewHeight();
                    break;
                // Rows already loaded stay in place. Only pull-down remains enabled, which
                // restarts from page 1.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Reached whenever a page comes back with no rows, including a later page. The
                // overlay with the not-checked-in message is then shown over the earlier rows.
                case LOAD_DATA_EMPTY:

                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("你还没有签到哦，快去签到吧");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();

                    break;
            }
        }
    };

    @Event(type = View.OnClickListener.class, value = {R.id.ib_left_top_bar})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            default:
                break;

        }
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        adapter = new IntegralAdapter(this, IntegralData, R.layout.integral_item);
        listView.setAdapter(adapter);
        // OnRefreshListener2 gives a separate callback for each pull direction.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Set to 0 so that LoadData's increment makes it 1, which clears the list before
                // page 1 is fetched.
                curPage = 0;
                LoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LoadData();
            }
        });
        refresh();
    }

    /**
     * Sizes the list to show all rows at once, so that the outer scroll view does all the
     * scrolling. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // adapter.getCount()返回数据集的条目数
            View listItem = adapter.getView(i, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Switches to pull-down-only mode, then starts refreshing 500 ms later on the main thread.
     * This makes the first load go through onPullDownToRefresh, which resets curPage.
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

    private void LoadData() {
        // Incremented before the request is built, so the first call after a reset asks for page
        // 1.
        curPage++;
        if (curPage == 1) {
            // Clearing on page 1 makes pull-down replace the list instead of appending to it.
            IntegralData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", curPage);
        map.put("userId", userId);
        XUtil.Post(AppConfig.getScorePage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Integral>() {
                    }.getType();
                    Integral mgs = gson.fromJson(result, type);
                    // Only result == 1 updates pageCount or the list. Any other result is shown as
                    // a failed load.
                    if (mgs.getResult() == 1) {
                        // pageCount is stored before the rows are checked, so an empty page still
                        // updates it.
                        pageCount = mgs.getData().getPageCount();
                        if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0) {
                            for (Integral.Data.Results rs : mgs.getData().getResults()) {
                                IntegralData.add(rs);
                            }
                            // The rows are appended before the message is sent, so the handler's
                            // notifyDataSetChanged sees them.
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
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
                // A network error is shown the same way as a failed result, with the timeout
                // message.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
