/*
 * Shows a paged list of coach entries in a pull-to-refresh scroll view and starts loading page 1
 * as soon as the screen opens. initView binds the adapter to the shared coach list, installs the
 * pull listeners and calls refresh, whose delayed setRefreshing triggers the pull-down listener.
 * loadData increments curPage, posts the page number, parses the reply with Gson and appends the
 * rows. Success and failure reach the Handler as message codes, while an empty page is handled
 * directly in the callback. The top-bar back button finishes the activity.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CoachAdapter_two;
import com.selletra.jksx.bean.Coach;
import com.selletra.jksx.config.AppConfig;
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

@ContentView(R.layout.society_activity)
public class SocietyActivity extends BaseActivity {


    private static final String TAG = SocietyActivity.class.getSimpleName();

    @ViewInject(R.id.sy_refresh_scrollview)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.Sy_listView)
    private MyListView listView;
    private CoachAdapter_two adapter;
    private ScrollView mScrollView;

    /**
     * curPage is the last page requested and is incremented by loadData before posting; pageCount
     * is refreshed only from replies that carry rows.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;

    /**
     * Shared with the adapter and appended to in place; it is cleared only when page 1 is
     * requested.
     */
    private List<Coach.Data> coach = new ArrayList<>();

    private static final int LOAD_DATA_OK = 1;

    private static final int LOAD_DATA_NO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SocietyActivity.class);
        // With SINGLE_TOP, starting this screen while it is already on top of the task reuses that
        // instance instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        //适配器
        adapter = new CoachAdapter_two(this, coach, R.layout.coach_item_two);
        listView.setAdapter(adapter);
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
        // Called last, so the adapter and listeners exist before the first load is triggered.
        refresh();
    }

    /**
     * 重新计算listView 得高度
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 4 rows of 80 px with a 1 px divider give 320 + 1 * 3 = 323 px, with every row
        // measured at an unspecified size.
        params.height = totalHeight + (listView.getDividerHeight()) * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 刷新
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A new Handler made here posts to the main thread; after 500 ms setRefreshing shows the
        // header and calls onPullDownToRefresh, which resets curPage and loads page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }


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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // Pull-up is enabled after page 1. Once curPage reaches pageCount, for example
                    // on page 2 of 2, pull-up is turned off again so no further page is requested.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    resetListViewHeight();
                    break;
                // On failure the rows still loaded stay (a pull-down has already dropped them).
                // Only the refresh state ends and pull-up is turned off.
                case LOAD_DATA_NO:
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };


    private void loadData() {
        // From 0, the first call requests page 1, and each pull-up then requests the next page.
        curPage++;
        // Page 1 comes from the opening refresh or from a pull-down, so old rows are dropped right
        // away.
        if (curPage == 1) {
            coach.clear();
            adapter.notifyDataSetChanged();
        }
        // 请求参数
        Map<String, Object> map = new HashMap<>();
        map.put("page", curPage);
        XUtil.Post(AppConfig.getCoachPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "JOS：---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<Coach>() {
                    }.getType();
                    Coach mgs = gson.fromJson(result, type);
                    // Any other result code ends the refresh as a failed request does.
                    if (mgs.getResult() == 1) {
                        if (mgs.getData() != null && mgs.getData().size() > 0){
                            // Set only here, so an empty or failed reply leaves the previous page
                            // count in place.
                            pageCount = mgs.getPageCount();
                            for (Coach.Data rs : mgs.getData()) {
                                coach.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            // An empty page never reaches the Handler. The toast, the switch to
                            // pull-down only and the end of the refresh happen here, and curPage
                            // keeps its incremented value.
                            Toast.makeText(SocietyActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            pullToRefreshScrollView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                    Log.i(TAG, "数据多少-->" + coach.size());
                } else {
                    // An empty body is treated like a failed request.
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "获取失败error------>" + ex);
                // 结束刷新状态
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
