/*
 * Shows a team's list of challenge posts, loaded page by page from the server inside a
 * pull-to-refresh scroll view. Opening the screen, or coming back with RESULT_OK from the posting
 * screen under request code 1, calls refresh, which after 500 ms puts the view into pull-down
 * refreshing; pull-down resets curPage, and LoadData asks for the next page of the team code. The
 * network callback appends the parsed rows to the shared YueSData list and sends one of three
 * message codes to the handler. The handler then sets the pull mode, shows or hides the message
 * overlay and resizes the list on the main thread.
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
import android.view.Menu;
import android.view.MenuItem;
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
import com.selletra.jksx.adapter.YueSAdapter;
import com.selletra.jksx.bean.YueSai;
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
 * 约赛
 */
@ContentView(R.layout.activity_yue_sai)
public class YueSActivity extends BaseActivity {

    private SharedPreferencesUtil sharedPreferences;
    private final static String TAG = YueSActivity.class.getSimpleName();
    /**
     * Number of the last page requested; 0 means none yet, so the increment in LoadData makes the
     * next request page 1.
     */
    private Integer curPage = 0;
    /**
     * Total pages reported by the last successful response; the handler compares it with curPage
     * to decide whether pull-up paging stays enabled.
     */
    private Integer pageCount = 0;
    /*********
     * 列表数据
     *******/
    private List<YueSai.Data.Results> YueSData = new ArrayList<YueSai.Data.Results>();
    /**
     * Message codes that the network callback sends to the handler so that all view changes happen
     * on the main thread.
     */
    private static final int LOAD_DATA_OK = 0x01;
    private static final int LOAD_DATA_NO = 0x02;
    private static final int LOAD_DATA_EMPTY = 0x03;
    /**
     * Team code from the "tid" extra; it is sent as teamCode and handed to the posting screen as
     * "mTid".
     */
    private String Tid;
    private String userId;
    private YueSAdapter adapter;
    @ViewInject(R.id.lv_yueS_data)
    private MyListView listView;
    @ViewInject(R.id.scrollView_yueS_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;
    /**
     * Overlay frame holding mTextView; it is shown with a message on failure or empty data and
     * hidden once a page loads.
     */
    @ViewInject(R.id.fl_yueS)
    private FrameLayout mFL;

    /**
     * Created during field initialisation of the activity, so this Handler is bound to the main
     * thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // After page 1, BOTH turns on pull-up; the next check turns it off again once the
                // last page is reached. Example: with pageCount 3, pages 1 and 2 keep BOTH, and
                // after page 3 the check 3 >= 3 leaves only pull-down.
                case LOAD_DATA_OK:
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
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
                    // The adapter is refreshed first because resetListViewHeight measures rows
                    // through the adapter and needs the new count.
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Sets the list's height to fit every row, since the list sits inside the
                    // scroll view.
                    resetListViewHeight();
                    break;
                // Reached for an empty body, a server result other than 1, or a request error;
                // pull-up is disabled so a retry starts from pull-down.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Reached when the server reports success but gives a null or empty result list.
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("暂无约赛信息，赶快去发起约赛吧");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("约赛");
        initView();
    }

    /**
     * Launches the list for a team code under the "tid" extra; SINGLE_TOP reuses the screen if it
     * is already on top.
     */
    public static void start(Context context, String Tid) {
        Intent intent = new Intent();
        intent.putExtra("tid", Tid);
        intent.setClass(context, YueSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.yue_s, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Request code 1 here is the one onActivityResult matches to reload after a successful
            // post.
            case R.id.action_yueS:
                Intent dataIt = new Intent(this, YueSGoActivity.class);
                dataIt.putExtra("mTid", Tid);
                startActivityForResult(dataIt, 1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 发起约赛页面返回
                    if (resultCode == RESULT_OK) {
                        refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        // Tid stays null when the extra is missing or empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tid"))) {
            Tid = getIntent().getStringExtra("tid");
            Log.i(TAG, " Tid:" + Tid);
        }
        // The adapter is given the YueSData list itself, so rows added to that list appear after
        // notifyDataSetChanged.
        adapter = new YueSAdapter(this, YueSData, R.layout.yues_item);
        listView.setAdapter(adapter);
        // OnRefreshListener2 separates pull-down, which restarts from page 1, from pull-up, which
        // fetches the page after curPage.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage = 0;
                LoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LoadData();
            }
        });
        // The first load goes through the same delayed pull-down path as a manual refresh.
        refresh();
    }

    /**
     * Adds up the measured height of every row built by the adapter, plus one divider between each
     * pair of rows. Example: 3 rows of 120 px with a 2 px divider give 360 + 2 * 2 = 364 px.
     * measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural height.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Resets the mode to pull-down and, after 500 ms, sets the refreshing state; this routes into
     * onPullDownToRefresh and a reload from page 1.
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    private void LoadData() {
        // The page number is increased before the request, so pull-up asks for curPage + 1.
        curPage = curPage + 1;
        // A fresh load clears the old rows and updates the adapter before the request goes out.
        if (curPage == 1) {
            YueSData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", curPage);
        map.put("teamCode", Tid);
        XUtil.Post(AppConfig.getPkPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<YueSai>() {
                    }.getType();
                    // The response is parsed into YueSai with Gson.
                    YueSai mgs = gson.fromJson(result, type);
                    // A result other than 1 is shown as a failed load.
                    if (mgs.getResult() == 1) {
                        // pageCount is updated before the handler runs, so the handler's
                        // end-of-pages check sees the new value.
                        pageCount = mgs.getData().getPageCount();
                        if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0) {
                            // Rows are appended in server order after any rows from earlier pages.
                            for (YueSai.Data.Results rs : mgs.getData().getResults()) {
                                YueSData.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }

                } else {
                    // An empty response body is treated the same as a failed load.
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // Any request error takes the failure path and shows the timeout message.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
