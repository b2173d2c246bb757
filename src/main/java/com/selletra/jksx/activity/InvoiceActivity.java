/*
 * Lists the user's invoice records and sends row taps to one of two editors. initView builds the
 * adapter and the pull listener, then calls refresh(). refresh() starts a pull-down after 500 ms,
 * which resets curPage and calls LoadData. LoadData posts the stored user id, and its callback
 * parses the JSON, appends rows to InvoiceData and posts a status code to handler. handler runs on
 * the main thread and updates the adapter, the pull mode, the overlay text and the list height.
 * Editors opened under request codes 1 to 4, and the adapter's refresh callback, all come back in
 * through refresh().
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.InvoiceAdapter;
import com.selletra.jksx.bean.Invoice;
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
 * 发票管理
 * <p>
 * Shows the user's invoice records in a list inside a pull-to-refresh scroll view. Tapping a
 * row opens the matching editor, and a successful return reloads from page 1.
 */
@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity implements InvoiceAdapter.refresh {
    private static final String TAG = InvoiceActivity.class.getSimpleName();
    /**
     * Codes the load callbacks post to handler. OK means rows were added, NO means the request
     * failed, and EMPTY means the server returned no rows.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;
    /**
     * Reassigned to the row root on every getView call, so it only points at the last row built;
     * click handlers use their captured position, not this field.
     */
    private LinearLayout layouts;
    /**
     * Read once in initView from the shared preferences key user_id, and it is the only parameter
     * each request sends.
     */
    private String userId;

    @ViewInject(R.id.lv_invoice_data)
    private MyListView listView;
    @ViewInject(R.id.ll_common)
    private LinearLayout mCommon;
    @ViewInject(R.id.ll_added)
    private LinearLayout mAdded;
    @ViewInject(R.id.scrollView_invoice_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.fl_invoice)
    private FrameLayout mFL;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;
    private InvoiceAdapter adapter;
    private SharedPreferencesUtil sharedPreferences;
    /**
     * Page last requested: 0 before any load, set back to 0 by a pull-down and raised by 1 at the
     * start of each LoadData, so 1 marks a first-page load.
     */
    private Integer curPage = 0;
    /**
     * Compared with curPage in handler but never assigned in this class, so it stays 0 and curPage
     * >= pageCount holds after every successful load.
     */
    private Integer pageCount = 0;
    /**
     * Backing list handed to the adapter by reference; LoadData mutates it, and the adapter sees
     * the change only after a notifyDataSetChanged call.
     */
    private List<Invoice.Data> InvoiceData = new ArrayList<>();
    private AddedActivity addedAc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which dereferences the injected views; with @ContentView this
        // call also sets the layout.
        x.view().inject(this);
        super.setStatusBarStyle();

        setTitle("发票管理");
        initView();
    }

    /**
     * Launch helper that opens the list with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InvoiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The adapter must exist before refresh(), because the first load and the handler both touch
     * it.
     */
    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(InvoiceActivity.this);
        userId = sharedPreferences.getString("user_id");

        // Subclassed inline so each built row gets a click listener; resetListViewHeight also
        // calls getView to measure rows, so its throwaway views get listeners too.
        adapter = new InvoiceAdapter(InvoiceActivity.this, InvoiceData, R.layout.invoice_item) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                layouts = (LinearLayout) view.findViewById(R.id.invoice_item);

                layouts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record is read by the captured position when the tap happens. Only
                        // the receiptType values value_added_tax and normal open an editor; an
                        // empty or any other type does nothing.
                        if (!TextUtils.isEmpty(InvoiceData.get(position).getReceiptType())) {
                            if (InvoiceData.get(position).getReceiptType().equals("value_added_tax")) {
                                Intent addedIts = new Intent(InvoiceActivity.this, AddedActivity.class);
                                addedIts.putExtra("receiptId", InvoiceData.get(position).getReceiptId());
                                addedIts.putExtra("companyTitle", InvoiceData.get(position).getCompanyTitle());
                                addedIts.putExtra("companyContent", InvoiceData.get(position).getCompanyContent());
                                addedIts.putExtra("companySn", InvoiceData.get(position).getCompanySn());
                                addedIts.putExtra("companyAddress", InvoiceData.get(position).getCompanyAddress());
                                addedIts.putExtra("companyPhone", InvoiceData.get(position).getCompanyPhone());
                                addedIts.putExtra("companyBank", InvoiceData.get(position).getCompanyBank());
                                addedIts.putExtra("companyAccount", InvoiceData.get(position).getCompanyAccount());
                                // Request code 3 marks editing an existing value-added-tax record,
                                // and every field of it is passed so the editor can prefill.
                                startActivityForResult(addedIts, 3);
                            } else if (InvoiceData.get(position).getReceiptType().equals("normal")) {
                                Intent commonIts = new Intent(InvoiceActivity.this, CommonActivity.class);
                                commonIts.putExtra("receiptId", InvoiceData.get(position).getReceiptId());
                                commonIts.putExtra("receiptKind", InvoiceData.get(position).getReceiptKind());
                                commonIts.putExtra("receiptTitle", InvoiceData.get(position).getReceiptTitle());
                                // Request code 4 marks editing an existing normal record, which
                                // carries only id, kind and title.
                                startActivityForResult(commonIts, 4);
                            }
                        }
                    }
                });
                return view;
            }
        };
        // Registers this activity as the adapter's refresh listener, whose calls land in
        // isRefresh.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Pull-down restarts from page 0, so LoadData requests page 1 and clears the list; pull-up
        // keeps curPage and advances it. Which pulls are allowed depends on the mode handler sets.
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
        // First load on opening the screen.
        refresh();
    }

    /**
     * xUtils binds this private method to clicks on both header buttons. They open the editors
     * with no extras, under request codes 1 and 2, unlike row taps, which pass the record.
     */
    @Event(value = {R.id.ll_common, R.id.ll_added}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_common:
                Intent commonIt = new Intent(InvoiceActivity.this, CommonActivity.class);
                startActivityForResult(commonIt, 1);
                break;
            case R.id.ll_added:
                Intent addIt = new Intent(InvoiceActivity.this, AddedActivity.class);
                startActivityForResult(addIt, 2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK reloads, so cancelling an editor leaves the list as it is. Only requests
        // 1 to 4 reload, and every other code falls to default.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        refresh();
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        refresh();
                    }
                    break;
                case 3:
                case 4:
                    if (resultCode == RESULT_OK) {
                        refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the list one height that shows every row, so the outer scroll view does the scrolling.
     * Each row is built and measured unconstrained, and the heights are summed with one divider
     * between rows. Example: 3 rows of 120 px and a 2 px divider give 360 + 2 × 2 = 364 px.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Reloads from page 1 by allowing only pull-from-start and then starting a refresh in code
     * after 500 ms, which runs the pull-down listener. The new Handler binds to the calling
     * thread's looper, so this is called from the main thread.
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500L);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // Because pageCount is 0, a page-1 success sets BOTH and the next check at
                    // once sets it back to PULL_FROM_START (1 >= 0), so pull-up stays off.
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
                    // The adapter is notified before resetListViewHeight measures rows from the
                    // same list.
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    // Request error: the overlay shows a timeout message over the list, which a
                    // page-1 load has already emptied.
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Server answered result 1 with no rows: the same overlay as an error, but with
                // the no-invoices text.
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("暂无发票信息");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Each call advances curPage before the request, and page 1 also empties the list and the
     * screen first. Only userId is posted, so the page number is not sent.
     */
    private void LoadData() {
        curPage += 1;
        if (curPage == 1) {
            InvoiceData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        XUtil.Post(AppConfig.ReceiptPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Invoice>() {
                    }.getType();
                    Invoice mgs = gson.fromJson(result, type);

                    // Rows are appended only when the server reports result 1 and returns at least
                    // one row; any other result, like an empty body, is shown as a failed request.
                    if (mgs.getResult() == 1) {
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            for (Invoice.Data rs : mgs.getData()) {
                                InvoiceData.add(rs);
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
                // Transport failures take the same path as a bad result and end on the timeout
                // overlay.
                Log.i(TAG, "onError ---->" + ex);
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

    /**
     * Called by InvoiceAdapter through the listener set in initView; reloads from page 1 through
     * refresh(), as a returning editor does.
     */
    @Override
    public void isRefresh() {
        refresh();
    }
}
