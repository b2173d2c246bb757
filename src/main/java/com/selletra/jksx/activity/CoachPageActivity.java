/*
 * Shows a paged, searchable list of coaches inside a pull-to-refresh scroll view. curPage counts
 * the pages requested: LoadData raises it before each request, and page 1 first empties the shared
 * coach list. Answers are appended to that list, which the adapter reads. The handler then
 * switches the refresh mode: both directions are allowed while more pages remain, and only
 * pull-down once curPage reaches pageCount or a load fails. Pull-down drops the search term and
 * restarts at page 1, the search button sets a term and restarts, and pull-up fetches the next
 * page. The first load comes from refresh(), 500 ms after initView.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CoachAdapter;
import com.selletra.jksx.bean.Coach;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;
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

@ContentView(R.layout.activity_coach_data)
public class CoachPageActivity extends BaseActivity {

    private static final String TAG = CoachPageActivity.class.getSimpleName();
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;

    @ViewInject(R.id.scrollView_coach_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.lv_coach_data)
    private MyListView listView;
    @ViewInject(R.id.Edit)
    private EditTextWithDelete mEditText;
    //  搜索
    @ViewInject(R.id.search)
    private Button mButton;
    @ViewInject(R.id.fl_coach)
    private FrameLayout mFL;

    //  页码
    private Integer curPage = 0;
    /**
     * Holds the total page count from the last non-empty answer, and stays 0 until one arrives.
     */
    private Integer pageCount = 0;

    private SharedPreferencesUtil sharedPreferences;

    private String title;
    private String type;
    private String region;
    private String locations;
    private String items;

    private CoachAdapter adapter;
    /**
     * This list instance is handed to the adapter, so it is only ever changed in place and then
     * followed by notifyDataSetChanged. Replacing it with a new list would leave the adapter
     * showing the old one.
     */
    private List<Coach.Data> coach = new ArrayList<>();

    /**
     * The Handler binds to the thread that builds the activity, the main thread. LOAD_DATA_OK
     * follows a load that added rows, and LOAD_DATA_NO follows a request error or a failed answer.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    if (curPage == 1) {
                        //  如果是第一页，设置可以同时上拉和下拉
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + curPage + "");
                    Log.i(TAG, "pageCount ->" + pageCount + "");
                    // Example: with pageCount 3, after page 3 loads, curPage is 3 and 3 >= 3, so
                    // pull-up is switched off. With pageCount 1, the BOTH mode set just above is
                    // undone at once.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    //  将Loading隐藏掉
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // The resize runs after notifyDataSetChanged so that the measurement includes
                    // the rows just added.
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    // A failure does not roll curPage back. Pull-up is switched off here, so the
                    // way to recover is a pull-down, which resets the page to 0.
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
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
        intent.setClass(context, CoachPageActivity.class);
        //  给Intent包裹的Activity添加标签FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.search, R.id.ib_left_top_bar})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.search:
                // The search term is the raw text of the box. Empty text only shows a hint toast
                // and sends no request.
                items = mEditText.getText().toString();
                if (!TextUtils.isEmpty(items)) {
                    // The reset makes LoadData's increment produce page 1, which clears the
                    // previous results before the search results are added.
                    curPage = 0;
                    LoadData();
                } else {
                    Toast.makeText(this, "请输入运动爱好或教练名", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        //  获取传递过来的Intent参数
        Intent intent = getIntent();
        title = intent.getStringExtra("name");
        //  设置适配器
        adapter = new CoachAdapter(this, coach, R.layout.coach_item);
        listView.setAdapter(adapter);
        //  设置上拉加载更多和下拉刷新的监听器监听
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
//                把搜索框的内容置空
                items = null;
//              下拉刷新
                curPage = 0;
                LoadData();
            }

            // Pull-up keeps the filter, so later pages of a search are fetched with its term.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //  上拉加载更多数据
                LoadData();
            }
        });
        mEditText.setHint("请输入运动爱好或教练名");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is visible only while the box holds text. The empty check in
                // onClick still guards the search path.
                if (s.length() > 0) {
                    if (mButton.getVisibility() == View.GONE) {
                        mButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mButton.getVisibility() == View.VISIBLE) {
                        mButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //  开始刷新
        refresh();
    }

    /**
     * 重新计算ListView的高度，解决ScrollView和ListView嵌套显示不全的问题
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        // Each row is built fresh through getView with no recycled view and measured with
        // measure(0, 0), which is UNSPECIFIED in both directions. The cost therefore grows with
        // every loaded row.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. This runs only
        // after rows were added, so the count is at least 1 and the divider term is never
        // negative.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 刷新一次PullToRefreshScrollView
     */
    private void refresh() {
        //  只开启下拉刷新功能
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The Handler is created on the main thread from initView. setRefreshing starts a refresh
        // that runs the pull-down listener and with it the first LoadData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    private void LoadData() {
        // The page is raised before the request, so page numbers sent to the server start at 1.
        curPage = curPage + 1;
        if (curPage == 1) {
            //  清空数据再加载
            coach.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();

        Log.i(TAG, "items:" + items);
        map.put("page", curPage);
        // items is null after a pull-down, so the request then carries no filter.
        map.put("items", items);

        XUtil.Post(AppConfig.getCoachPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Coach>() {
                    }.getType();
                    Coach mgs = gson.fromJson(result, type);
                    if (mgs.getResult() == 1) {
                        //  有数据
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            // pageCount changes only when rows arrive. Rows are appended before
                            // the message is posted, so the handler's notify and resize already
                            // see them.
                            pageCount = mgs.getPageCount();
                            for (Coach.Data rs : mgs.getData()) {
                                coach.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            // An empty page is handled here instead of through the handler.
                            // curPage stays raised, pull-up is switched off, and the loading frame
                            // is left as it was.
                            Toast.makeText(CoachPageActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
                            //  没有数据了
                            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            pullToRefreshScrollView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A result code other than 1 and an empty body both take the failure path,
                        // which shows the loading frame and allows only pull-down.
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                    Log.i(TAG, "数据多少-->" + coach.size());
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // A request error shows a timeout toast and then takes the same failure path as a
                // bad answer.
                Toast.makeText(CoachPageActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }

        });
    }

}
