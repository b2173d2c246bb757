/*
 * Shows a paged feed of posts inside a pull-to-refresh scroll view. Pulling down restarts from
 * page 1 and clears the list, and pulling up requests the next page. Each response is parsed with
 * Gson and appended to CircleData, then a message to the handler updates the adapter, the refresh
 * mode and the list height. curPage and pageCount are shared between the request code and the
 * handler, which uses them to decide whether pull-up stays enabled. Loading starts on its own half
 * a second after creation.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CircleFriendsAdapter;
import com.selletra.jksx.bean.CircleFriends;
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

/**
 * 朋友圈界面
 */
@ContentView(R.layout.activity_circle_friends)
public class CircleFriendsActivity extends BaseActivity {
    private static final String TAG = CircleFriendsActivity.class.getSimpleName();

    /**
     * Messages from the network callback to the handler: 1 means items were appended, and 2 means
     * nothing new arrived.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;

    @ViewInject(R.id.scrollView_circle)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.circle_listview)
    private MyListView listView;

    private String userId;
    /**
     * Last page requested, where 0 means none yet. uploadPage() increments it before each request,
     * so the first request asks for page 1.
     */
    private Integer curPage = 0;
    /**
     * Total page count reported by the server in the last accepted response.
     */
    private Integer pageCount = 0;
    private CircleFriendsAdapter adapter;
    private String Tid;

    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<CircleFriends.Data.Results> CircleData = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK://下拉刷新
                    // After a fresh first page, both pull directions are allowed.
                    if (curPage == 1) {//第一页默认向下拉刷新上拉加载
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Example: with pageCount 3, loading page 3 sets the mode back to pull-down
                    // only, so page 4 is never requested.
                    if (curPage >= pageCount) {//最大页是上拉加载关闭
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Height is recomputed after notifying the adapter, so the measured rows
                    // include the new items.
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    // An empty or failed load turns pull-up off, leaving only a pull-down retry.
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

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CircleFriendsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");

        adapter = new CircleFriendsAdapter(this, CircleData, R.layout.circle_friends_item);
        listView.setAdapter(adapter);

        // Pull-down resets to page 0 so uploadPage() loads page 1 and clears the old items;
        // pull-up just asks for curPage + 1.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage = 0;
                uploadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                uploadPage();
            }
        });
        refresh();
    }

    //刷新
    private void refresh() {
        // Only pull-down is enabled until the first page arrives.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // After 500 ms, setRefreshing() shows the refresh header and triggers the pull-down
        // listener above, which loads page 1.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * Sizes the list to fit all its rows so it sits inside the scroll view without scrolling
     * itself. Each row is built and measured unconstrained, then the dividers between rows are
     * added. Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Event(value = {R.id.ib_left_top_bar,}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_top_bar://返回
                finish();
                break;
        }
    }

    private void uploadPage() {
        // curPage advances before the request is sent. Reaching 1 means a reload, so the old rows
        // are cleared first.
        curPage += 1;
        if (curPage == 1) {//表示自动刷新
            CircleData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Log.i(TAG, "userId:" + userId);
        map.put("page", curPage);
        map.put("userId", userId);
        // UI updates from the response go through handler messages rather than touching the views
        // in the callback.
        XUtil.Post(AppConfig.getUploadPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result：---->" + result);
                Gson gson = new Gson();
                Type type = new TypeToken<CircleFriends>() {
                }.getType();
                CircleFriends Entity = gson.fromJson(result, type);
                if (Entity.getResult() == 1) {
                    // pageCount is taken from every accepted response, so the handler compares
                    // against the newest total.
                    pageCount = Entity.getData().getPageCount();
                    // A page with items is shown; an empty page, like any other result and a
                    // failed request, ends the refresh and turns pull-up off.
                    if (Entity.getData().getResults() != null && Entity.getData().getResults().size() > 0) {
                        for (CircleFriends.Data.Results rs : Entity.getData().getResults()) {
                            CircleData.add(rs);
                        }
                        handler.sendEmptyMessage(LOAD_DATA_OK);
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
                Log.i(TAG, "error：---->" + ex);
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
