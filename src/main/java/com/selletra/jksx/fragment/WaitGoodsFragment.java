/*
 * Shows the user's orders with status "success" as a paged list that can be pulled down to reload
 * or pulled up for more. onCreateView injects the views and calls initView, which reads the user
 * id and nick name from shared preferences, shows a progress dialog, binds a WaitPayAdapter to the
 * waitGoods list and loads page 1. loadData posts a page request; its callback appends rows and
 * sends one of three message codes to handler, which updates the placeholder, the dialog, the
 * refresh mode and the list height. curPage and pageCount are shared by both paths and decide
 * whether pull-up may fetch more.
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

public class WaitGoodsFragment extends Fragment {
    private static final String TAG = WaitGoodsFragment.class.getSimpleName();

    /**
     * Message codes sent from the loadData callback and dispatched in handler: rows arrived, the
     * request failed or gave a non-1 result, or a result of 1 carried no rows.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;
    /**
     * Filled by x.view().inject in onCreateView and null until then, so initView must run after
     * injection.
     */
    @ViewInject(R.id.lv_waitGoods_data)
    private MyListView listView;
    @ViewInject(R.id.scrollView_waitGoods_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Placeholder frame and its text, shown with the empty or error message and hidden once rows
     * load.
     */
    @ViewInject(R.id.fl_waitGoods)
    private FrameLayout mFL;

    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    private ProgressDialog progressDialog;
    private WaitPayAdapter adapter;
    /**
     * Last page requested, 0 before any load; loadData bumps it before sending, so the first
     * request is page 1. pageCount holds the server's page total from the latest result of 1.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;
    /**
     * Backing list handed to the adapter; loadData clears it for page 1 and the callback appends
     * to it, and the adapter picks up changes on notifyDataSetChanged.
     */
    private List<WaitPay.Data.Results> waitGoods = new ArrayList<WaitPay.Data.Results>();
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    private String nickName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_deliver_goods, container, false);
        // Injection has to come before initView, which uses listView and pullToRefreshScrollView.
        x.view().inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        userId = sharedPreferences.getString("user_id");
        nickName = sharedPreferences.getString("nick_name");
        Log.i(TAG, "userId:" + userId);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        // The user may dismiss the dialog without stopping the request; each handler case
        // dismisses it again anyway.
        progressDialog.setCancelable(true);
        progressDialog.show();
        adapter = new WaitPayAdapter(getActivity(), waitGoods, R.layout.wait_goods_item, userId, nickName);
        listView.setAdapter(adapter);
        // Pull-down resets curPage so loadData restarts at page 1 and clears the list; pull-up
        // keeps curPage so the next page is appended.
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
        // The dialog shown above stays until the handler gets the first message from this load.
        curPage = 0;
        loadData();
    }

    /**
     * 将ListView高度设为所有条目高度之和，使其在ScrollView中完整显示
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        // getView with a null convertView inflates a fresh row per position, and measure(0, 0)
        // measures it with the UNSPECIFIED spec, giving each row's natural height.
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1: three rows of 120 px with a 2 px
        // divider give 360 + 2 * 2 = 364 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void refresh() {
        // Limits gestures to pull-down, then after 500 ms puts the view into its refreshing state
        // from code.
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
     * Built in a field initializer, so messages run on the looper of the thread that constructs
     * the fragment; every view change after a load goes through here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A result of 1 with no rows: shows the empty text and limits gestures to
                // pull-down. Rows from earlier pages stay in the list.
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("你还没有待收货相关信息");
                    progressDialog.dismiss();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Shows the timeout text over whatever rows the list already holds.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                    mTextView.setText("网络连接超时，请检查网络");
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_OK:
                    // Pull-up opens after the first page, and the check below closes it once the
                    // last page is in. With pageCount 3: page 1 sets BOTH, page 2 keeps it, page 3
                    // meets 3 >= 3 and drops back to pull-down only. With pageCount 1 both steps
                    // happen on the same message.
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
                    // Runs after notifyDataSetChanged so the new height covers the rows just
                    // appended.
                    resetListViewHeight();
                    break;
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Advanced first so the request and the handler's checks use the page in flight.
        curPage = curPage + 1;
        if (curPage == 1) {
            // Page 1 replaces all rows; the adapter is told at once so it never shows rows already
            // removed from the list.
            waitGoods.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", curPage);
        // The status value picks which orders the endpoint returns; the payment screen sends
        // "wait_pay" to the same endpoint.
        map.put("status", "success");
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
                    // Only a result of 1 loads rows. Other values, like an empty body, post the
                    // error message that a failed request posts.
                    if (response.getResult() == 1) {
                        // pageCount changes only on a result of 1; every other outcome keeps the
                        // old total.
                        pageCount = response.getData().getPageCount();
                        if (response.getData().getResults() != null && response.getData().getResults().size() > 0) {
                            for (WaitPay.Data.Results item : response.getData().getResults()) {
                                // Rows go into the list the adapter holds. The adapter is told of
                                // them when LOAD_DATA_OK is handled.
                                waitGoods.add(item);
                            }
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
                // A failed request ends on the same message as a non-1 result.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
