/*
 * Lists the user's cancelled orders in pages inside a pull-to-refresh scroll view; it differs from
 * the all-orders list mainly in its layout, its list field and the extra status parameter.
 * onCreateView injects the views, and initView loads the stored user id, opens a progress dialog,
 * binds the adapter to `waitPay` and requests page 1. loadData raises curPage, posts the request,
 * parses the reply and appends the rows, then signals handler with one of three codes. handler
 * toggles pull-up, shows or hides the message overlay and resizes the list to fit all rows.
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

public class CancelFragment extends Fragment {

    private static final String TAG = CancelFragment.class.getSimpleName();

    /**
     * Message codes passed from the request callback to handler: rows appended, request failed or
     * rejected, and no rows in an accepted reply.
     */
    private static final int LOAD_DATA_OK = 1;

    private static final int LOAD_DATA_NO = 2;

    private static final int LOAD_DATA_EMPTY = 3;

    @ViewInject(R.id.lv_cancel_data)
    private MyListView listView;

    @ViewInject(R.id.scrollView_cancel_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.fl_cancel)
    private FrameLayout mFL;

    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    private WaitPayAdapter adapter;

    private SharedPreferencesUtil sharedPreferences;

    private ProgressDialog progressDialog;

    /**
     * Page most recently requested, where 0 means none yet. Pull-down sets it back to 0, and
     * loadData increments it before each request.
     */
    private Integer curPage = 0;

    /**
     * Total page count from the last accepted reply; it decides when pull-up is turned off.
     */
    private Integer pageCount = 0;

    /**
     * Shared with the adapter, so loadData's appends and clears reach the screen after
     * notifyDataSetChanged.
     */
    private List<WaitPay.Data.Results> waitPay = new ArrayList<>();

    private String userId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // 判断LISTVIEW ,设置尾部刷新，YES
                    if (curPage == 1){
                        // Page 1 succeeded, so pull-up is enabled to fetch page 2 onward.
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG,"curPage ->" + String.valueOf(curPage));
                    Log.i(TAG,"pageCount ->" + String.valueOf(pageCount));
                    // For example, with pageCount 2, loading page 2 gives curPage 2 >= 2, so the
                    // view goes back to pull-down only.
                    if (curPage >= pageCount){
                        // 刷新完成
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // The dialog opened in initView is closed whichever message arrives.
                    progressDialog.dismiss();
                    if (mFL.getVisibility() == View.VISIBLE){
                        mFL.setVisibility(View.GONE);
                    }
                    // The adapter is notified before the height is recomputed, so the new rows are
                    // counted.
                    adapter.notifyDataSetChanged();
                    // 刷新完成
                    pullToRefreshScrollView.onRefreshComplete();
                    // 扩展listView的高度
                    resetListViewHeight();
                    break;

                case LOAD_DATA_NO:
                    // Earlier rows stay in the list; the overlay displays the timeout text, and
                    // only pull-down remains enabled to retry.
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
                    // Shown for any page that comes back with no rows, including page 1 when
                    // nothing has been cancelled.
                    if (mFL.getVisibility() == View.GONE){
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("还没有取消商品信息");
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
        View view = inflater.inflate(R.layout.fragment_take_goods, container, false);
        //初始化控件
        x.view().inject(this, view);
        // initView must follow inject because it touches the injected views.
        initView();
        return view;

    }

    private void initView() {
        // 数据获取
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        // Read once here and sent with every request.
        userId = sharedPreferences.getString("user_id");
        Log.i(TAG, "userId:" + userId);

        // 加载
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // The dialog is cancelable, so the user can dismiss it before the first reply.
        progressDialog.show();
        adapter = new WaitPayAdapter(getActivity(), waitPay, R.layout.wait_all_item);
        listView.setAdapter(adapter);

        // 设置参数ScrollView
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With 0, the next loadData asks for page 1 and empties the list first.
                curPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the page after curPage.
                loadData();
            }
        });

        curPage = 0;
        // 加载信息
        loadData();
    }

    // 根据item个数动态设置listview高度
    private void resetListViewHeight() {
        // Sums the natural height of each row, measured with an unspecified spec, then adds one
        // divider per gap. Example: 4 rows of 80 px and a 1 px divider give 320 + 3 = 323.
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
        // The new params make the list lay out at its full height, so the scroll view scrolls all
        // rows.
        listView.setLayoutParams(params);
    }

    // 自动刷新
    private void refresh() {
        // Switches to pull-down only, then after 500 ms calls setRefreshing to show the refreshing
        // state.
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
        // Raised before the reply arrives, so the page number advances even if the request fails.
        curPage += 1;
        if (curPage == 1){
            // Page 1 drops the old rows at once, and the adapter is told at once.
            waitPay.clear();
            adapter.notifyDataSetChanged();
        }
        // 数据访问
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", curPage);
        // The status field narrows the shared order-page request to cancelled orders.
        map.put("status", "cancel");
        XUtil.Post(AppConfig.getOrderPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body or a result code other than 1 posts the message a failed request
                // posts.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WaitPay>() {
                    }.getType();
                    WaitPay mgs = gson.fromJson(result, type);
                    // Any result code other than 1 is handled like a failed request.
                    if (mgs.getResult() == 1) {
                        // 总页数
                        pageCount = mgs.getData().getPageCount();
                        // An accepted reply with null or zero rows gives EMPTY.
                        if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0){
                            for (WaitPay.Data.Results rs : mgs.getData().getResults()) {
                                waitPay.add(rs);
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
                // A transport error ends the refresh and shows the timeout overlay.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
