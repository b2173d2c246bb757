/*
 * Shows the current user's facility repair reports as a paged list inside a pull-to-refresh scroll
 * view. A pull-down resets curPage to 0, and LoadData() then raises it to 1, clears the list and
 * requests page 1; a pull-up requests the next page. Responses are parsed into Repairs and
 * appended to repairsData, the same list the adapter shows. The handler then updates the refresh
 * mode, the status overlay and the ListView's full height. The menu opens RepairsDetailActivity
 * with request code 1, and a RESULT_OK return reloads from page 1.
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
import com.selletra.jksx.adapter.RepairsAdapter;
import com.selletra.jksx.bean.Repairs;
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
 * 设施报修
 */
@ContentView(R.layout.activity_repairs)
public class RepairsActivity extends BaseActivity {
    private static final String TAG = RepairsActivity.class.getSimpleName();
    @ViewInject(R.id.scrollView_repairs_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.lv_repairs_data)
    private MyListView listView;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;
    @ViewInject(R.id.fl_repairs)
    private FrameLayout mFL;

    private SharedPreferencesUtil sharedPreferences;
    private RepairsAdapter adapter;
    private String userId;
    private Integer curPage = 0;
    private Integer pageCount = 0;
    private List<Repairs.Data.Results> repairsData = new ArrayList<>();
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RepairsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("设施报修");
        initView();
    }

    private void initView(){
        sharedPreferences = new SharedPreferencesUtil(this);
        // The stored user id is sent as reporteUserId with every page request.
        userId = sharedPreferences.getString("user_id");
        // The adapter is given the repairsData list itself, so each clear or add must be followed
        // by notifyDataSetChanged().
        adapter = new RepairsAdapter(this,repairsData,R.layout.repairs_item);
        listView.setAdapter(adapter);
        /**
         * 下拉刷新数据
         */
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) { // 下拉
                // Reset to 0 so LoadData's increment requests page 1 and clears the old rows.
                curPage = 0;
                LoadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) { // 上拉
                // curPage is not reset here, so the increment in LoadData moves to the next page.
                LoadData();
            }
        });
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.repair, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_repair:
                Intent dataIt = new Intent(this,RepairsDetailActivity.class);
                // Request code 1 is the one onActivityResult checks to trigger a reload.
                startActivityForResult(dataIt, 1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // refresh() goes through the pull-down path, so the list reloads from page
                        // 1 and shows the new report.
                        refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 动态设置ListView的高度，使其在ScrollView中完整显示所有子项
     */
    private void resetListViewHeight() {
        // A ListView inside a ScrollView is given an explicit height, the sum of all rows plus the
        // dividers, so every row shows and the outer view does the scrolling.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a new row view for each measurement.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. This runs
        // only after LOAD_DATA_OK, when the list has at least one row, so count − 1 is never
        // negative.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度 // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 刷新加载数据
     */
    private void refresh() {
        // The first load allows pull-down only; the handler turns on pull-up once page 1 arrives
        // and more pages remain.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The spinner starts 500 ms later on the main thread, and the pull-down listener then does
        // the loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }
    /**
     * 获取设施报修数据
     */
    private void LoadData(){
        // Pages are numbered from 1, and the number is raised before the request is sent.
        curPage ++;
        if (curPage == 1) {
            // Old rows are cleared and the adapter told at once, so the list never shows rows
            // whose data was removed.
            repairsData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", curPage);
        map.put("reporteUserId", userId);
        XUtil.Post(AppConfig.getRepairsPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if(!TextUtils.isEmpty(result)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<Repairs>() {
                    }.getType();
                    Repairs mgs = gson.fromJson(result, type);
                    if (mgs.getResult() == 1){
                        // Stored for the handler, which compares it with curPage to decide whether
                        // pull-up stays on.
                        pageCount = mgs.getData().getPageCount();
                        // A null or empty page shows the "no reports" overlay instead of changing
                        // the list.
                        if(mgs.getData().getResults()!= null && mgs.getData().getResults().size()>0) {
                            for (Repairs.Data.Results item : mgs.getData().getResults()) {
                                // Rows are added to the list the adapter shows; the handler then
                                // notifies the adapter and resizes the list.
                                repairsData.add(item);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        }else{
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    } else {
                        // Any result other than 1 is handled like a network failure.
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
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // After the first page, pull-up is allowed as well, for loading further pages.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG,"curPage ->" + String.valueOf(curPage));
                    Log.i(TAG,"pageCount ->" + String.valueOf(pageCount));
                    // On the last page the mode goes back to pull-down only. With pageCount 3,
                    // page 1 enables both directions and page 3 turns pull-up off; with pageCount
                    // 1, both happen for the same page.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete(); // 刷新数据
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只可以下拉刷新
                    }
                    // A successful load hides the overlay left by an earlier failure or empty
                    // result.
                    if(mFL.getVisibility() == View.VISIBLE){
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();    //刷新数据
                    // Runs after the notify, so the height is measured over the rows just added.
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    // Pull-up is turned off after a failure, so only a pull-down, which starts
                    // again from page 1, can retry.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();    // 刷新数据
                    break;
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("目前还没有设备报修信息");
                    // An empty result also turns off pull-up, since no further page is expected.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();    // 刷新数据
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * These codes are sent by the LoadData callbacks and handled by the handler's switch.
     */
    private static final int LOAD_DATA_OK = 1; // 数据加载正常
    private static final int LOAD_DATA_NO = 2; // 数据加载异常
    private static final int LOAD_DATA_EMPTY = 3; // 暂无报修数据
}
