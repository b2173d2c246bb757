/*
 * Shows the user's orders with status "wait_pay" as a paged list that can be pulled down to reload
 * or pulled up for more. onCreateView injects the views, then initView reads the user id and nick
 * name from shared preferences, shows a progress dialog, binds a WaitPayAdapter to the waitPay
 * list and requests page 1. The loadData callback appends parsed rows and posts a result code to
 * handler, which updates the placeholder text, the dialog, the pull mode and the list height.
 * curPage and pageCount link the two sides and govern whether pull-up stays on.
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

public class WaitPaymentFragment extends Fragment {
    private static final String TAG = WaitPaymentFragment.class.getSimpleName();

    /**
     * Result codes from the loadData callback to handler: rows loaded, failure or a non-1 result,
     * or a result of 1 with no rows.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;
    /**
     * Set by x.view().inject in onCreateView; initView depends on them, so it runs after the
     * injection.
     */
    @ViewInject(R.id.lv_waitPay_data)
    private MyListView listView;
    @ViewInject(R.id.scrollView_waitPay_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    /**
     * Placeholder frame that carries mTextView; visible for the empty or error text, hidden when
     * rows arrive.
     */
    @ViewInject(R.id.fl_waitPay)
    private FrameLayout mFL;

    private ProgressDialog progressDialog;
    private WaitPayAdapter adapter;
    /**
     * curPage is the page last sent, 0 before the first load; pageCount is the total from the
     * latest result of 1.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;
    /**
     * The adapter reads this same list, so rows appended here show after notifyDataSetChanged.
     */
    private List<WaitPay.Data.Results> waitPay = new ArrayList<WaitPay.Data.Results>();
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    private String nickName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_pay, container, false);
        x.view().inject(this, view);
        initView();
        return view;
    }

    /**
     * Adds nothing to the superclass call; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        userId = sharedPreferences.getString("user_id");
        nickName = sharedPreferences.getString("nick_name");
        Log.i(TAG, "userId:" + userId);
        // Cancelable, so a dismissed dialog leaves the request running; the handler dismisses it
        // again on any result.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        adapter = new WaitPayAdapter(getActivity(), waitPay, R.layout.wait_pay_item, userId, nickName);
        listView.setAdapter(adapter);
        // Pull-down sets curPage back to 0 so the next load is page 1 and clears old rows; pull-up
        // keeps curPage and fetches the following page.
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
        curPage = 0;
        loadData();
    }

    /**
     * 将ListView高度设为所有条目高度之和，使其在ScrollView中完整显示
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        // A null convertView makes the adapter inflate each row anew, and measure(0, 0) passes the
        // UNSPECIFIED spec so each row reports its natural height.
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // count - 1 dividers lie between count rows: four rows of 100 px with a 3 px divider give
        // 400 + 3 * 3 = 409 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void refresh() {
        // Forces pull-down only, then after a 500 ms delay starts the refreshing state from code.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * Bound to the looper of the thread that creates the fragment, as it is built in a field
     * initializer.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rows from earlier pages are kept; only the text, the dialog and the pull mode
                // change.
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("你还没有待付款相关信息");
                    progressDialog.dismiss();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // No notifyDataSetChanged here; the list only changes through the page-1 clear in
                // loadData, which notifies on its own.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_OK:
                    // First page turns on pull-up; reaching pageCount turns it off. pageCount 2:
                    // page 1 sets BOTH, page 2 meets 2 >= 2 and goes back to PULL_FROM_START.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    progressDialog.dismiss();
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Sized after notifyDataSetChanged so the new rows are counted.
                    resetListViewHeight();
                    break;
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Incremented before the request, so the handler compares the page just fetched with
        // pageCount.
        curPage = curPage + 1;
        if (curPage == 1) {
            // A fresh start drops all rows and tells the adapter before any network call.
            waitPay.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", curPage);
        map.put("status", "wait_pay");
        XUtil.Post(AppConfig.getOrderPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WaitPay>() {
                    }.getType();
                    WaitPay response = gson.fromJson(result, type);
                    // Only a result of 1 loads rows. Any other value, like an empty body, posts
                    // the error message that a failed request posts.
                    if (response.getResult() == 1) {
                        // A result other than 1 leaves pageCount at its old value.
                        pageCount = response.getData().getPageCount();
                        if (response.getData().getResults() != null && response.getData().getResults().size() > 0) {
                            for (WaitPay.Data.Results item : response.getData().getResults()) {
                                waitPay.add(item);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                            // The if chain ends here, so returning skips nothing; the message is
                            // already queued.
                            return;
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
                // Logged and reported like a non-1 result.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
