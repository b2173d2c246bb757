/*
 * Shows the user's orders as a paged list inside a pull-to-refresh scroll view. onCreateView
 * injects the views, then initView reads the stored user id, shows a progress dialog, binds the
 * adapter to the shared list `all` and starts loading page 1. loadData raises curPage, posts the
 * user id and page number, parses the reply with Gson, appends the rows and sends one of three
 * codes to handler. handler then updates the dialog, the message overlay, the refresh mode and the
 * list height. Pull-down resets curPage so the list is rebuilt from page 1, and pull-up asks for
 * the next page.
 */
package com.selletra.jksx.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.selletra.jksx.adapter.WaitPayAdapter;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AllFragment extends Fragment {

    private static final String TAG = AllFragment.class.getSimpleName();

    /**
     * The three `what` codes that loadData's callback sends to handler: rows were appended, the
     * request or its result code failed, or an accepted reply held no rows.
     */
    private static final int LOAD_DATA_OK = 1;

    private static final int LOAD_DATA_NO = 2;

    private static final int LOAD_DATA_EMPTY = 3;

    @ViewInject(R.id.lv_all_data)
    private MyListView listView;

    @ViewInject(R.id.scrollView_all_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.fl_all)
    private FrameLayout mFL;

    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    private WaitPayAdapter adapter;

    private SharedPreferencesUtil sharedPreferences;

    private ProgressDialog progressDialog;

    /**
     * Number of the last page requested. It is 0 before any request, and loadData adds 1 before
     * posting, so the first request asks for page 1.
     */
    private Integer curPage = 0;

    /**
     * Total pages reported by the last accepted reply. handler compares it with curPage to decide
     * whether pull-up stays enabled.
     */
    private Integer pageCount = 0;

    /**
     * The adapter holds this same list instance, so rows appended or cleared here show up after
     * notifyDataSetChanged.
     */
    private List<WaitPay.Data.Results> all = new ArrayList<>();

    private String userId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // 判断LISTVIEW ,设置尾部刷新，YES
                    if (curPage == 1){
                        // After the first page loads, BOTH enables pull-up for further pages. For
                        // example, with pageCount 3, pages 1 and 2 leave pull-up on.
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG,"curPage ->" + String.valueOf(curPage));
                    Log.i(TAG,"pageCount ->" + String.valueOf(pageCount));
                    // When the last page has arrived (curPage 3, pageCount 3), pull-up is switched
                    // off so that only pull-down can reload.
                    if (curPage >= pageCount){
                        // 刷新完成
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    progressDialog.dismiss();
                    // The overlay frame holds the empty or error text, and it is hidden once rows
                    // exist.
                    if (mFL.getVisibility() == View.VISIBLE){
                        mFL.setVisibility(View.GONE);
                    }
                    // The adapter is told first, so resetListViewHeight measures the rows that
                    // were just appended.
                    adapter.notifyDataSetChanged();
                    // 刷新完成
                    pullToRefreshScrollView.onRefreshComplete();
                    // 扩展listView的高度
                    resetListViewHeight();
                    break;

                case LOAD_DATA_NO:
                    // On failure, rows already shown are kept. The overlay and its text are shown,
                    // and pull-up is disabled, so the only way to retry is pull-down.
                    if (mFL.getVisibility() == View.GONE){
                        mFL.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                    mTextView.setText("网络连接超时，请检查网络");
                    // 设置PullToRefreshScrollView，非自动刷新
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete(); // 如果网络异常时，关闭刷新
                    break;

                case LOAD_DATA_EMPTY:
                    // Reached whenever a page returns no rows, whether that is page 1 or a later
                    // page.
                    if (mFL.getVisibility() == View.GONE){
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("还没有全部信息");
                    progressDialog.dismiss();
                    // 设置PullToRefreshScrollView，非自动刷新
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        //初始化控件
        x.view().inject(this, view);
        // initView needs the injected views, so it must run after inject.
        initView();
        return view;

    }

    private void initView() {
        // 数据获取
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        // This id is sent with every page request.
        userId = sharedPreferences.getString("user_id");
        Log.i(TAG, "userId:" + userId);

        // 加载
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The list gets the same `all` that loadData fills.
        adapter = new WaitPayAdapter(getActivity(), all, R.layout.wait_all_item);
        listView.setAdapter(adapter);

        // 设置参数ScrollView
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Setting 0 makes loadData request page 1, which also clears the old rows.
                curPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Continues from the current page, so the request is for curPage + 1.
                loadData();
            }
        });

        curPage = 0;
        // 加载信息
        loadData();
    }

    // 根据item个数动态设置listview高度
    private void resetListViewHeight() {
        // Each row is built fresh from the adapter and measured with measure(0, 0), which is an
        // unspecified spec, so every row reports its natural height. Dividers sit between rows, so
        // there are count - 1 of them. Example: 3 rows of 100 px each and a 2 px divider give 300
        // + 2 × 2 = 304.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // 2.获取listview的每一个item
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 3.获取item的高度，并累加给总高度赋值
            totalHeight += listItem.getMeasuredHeight();
        }
        // 4.将totalHeight赋值给listview的params.height
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 获取分割线的高度
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // Reassigning the params makes the list lay out again at the new full height inside the
        // scroll view.
        listView.setLayoutParams(params);
    }

    // 自动刷新
    private void refresh() {
        // Restricts the view to pull-down, then triggers the refreshing state 500 ms later through
        // a Handler on the calling thread.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    // 加载数据
    private void loadData() {
        // curPage is raised before the request, so a failed request still leaves it advanced.
        curPage += 1;
        if (curPage == 1){
            // Page 1 starts a fresh list, and the adapter is told at once.
            all.clear();
            adapter.notifyDataSetChanged();
        }
        // 数据访问
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", curPage);
        // Posts userId and page to the order-page address. The callback below decides which
        // message handler receives.
        XUtil.Post(AppConfig.getOrderPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body, or a result code other than 1, sends the message a failed
                // request sends.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WaitPay>() {
                    }.getType();
                    WaitPay mgs = gson.fromJson(result, type);
                    // A result code of 1 marks an accepted reply; any other code is treated like a
                    // network failure.
                    if (mgs.getResult() == 1) {
                        // 总页数
                        pageCount = mgs.getData().getPageCount();
                        // A null or empty page sends EMPTY instead of OK.
                        if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0){
                            for (WaitPay.Data.Results rs : mgs.getData().getResults()) {
                                all.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        }else {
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
                // A transport error shows the same overlay text as a rejected reply.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
