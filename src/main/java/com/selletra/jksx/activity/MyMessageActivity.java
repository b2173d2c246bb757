/*
 * Shows the signed-in user's messages in a pull-to-refresh scroll view, one page at a time,
 * filtered to read or unread. initView wires the adapter and refresh listener and, when online,
 * calls refresh, which after a short delay starts a pull-down that resets curPage and calls
 * loadMessageData. Each network reply appends rows to messageData in its callback and hands off to
 * handler, which updates the pull modes, redraws the list and resizes it to fit inside the scroll
 * view. The action sheet switches isRead and reloads, and tapping an unread row reports it as read
 * and drops it locally.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.MessageAdapter;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.NetWorkUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.ActionSheet;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message)
public class MyMessageActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener {

    private static final String TAG = MyMessageActivity.class.getSimpleName();

    @ViewInject(R.id.scrollView_message)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.lv_message)
    private MyListView listView;

    private SharedPreferencesUtil sharedPreferences;
    private String userId;

    private ConnectivityManager manager;
    private MessageAdapter adapter;

    /**
     * Number of the last page requested, where 0 means none yet. loadMessageData raises it before
     * each request.
     */
    private Integer curPage = 0;
    /**
     * Total number of pages as last reported by the server, compared with curPage to decide
     * whether pull-up stays on.
     */
    private Integer pageCount = 0;

    /**
     * Backing list shared with the adapter by reference, so it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private List<com.selletra.jksx.bean.Message.Data.Results> messageData = new ArrayList<>();

    /**
     * Filter sent as the isRead parameter, where 0 asks for unread messages and 1 for read ones.
     * It also decides whether tapping a row marks the message read.
     */
    private int isRead = 0;

    private static final int MESSAGE_DATA_OK = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_DATA_OK:
                    // After the first page both pull directions are enabled, so pull-up can fetch
                    // page 2.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Once the last page is in, pull-up is switched off. This check runs after the
                    // page-1 step, so with pageCount 1 the mode ends as PULL_FROM_START. With
                    // pageCount 3, pages 1 and 2 leave BOTH and page 3 turns pull-up off.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Runs after the adapter is notified, so the measured height includes the new
                    // rows.
                    resetListViewHeight();

                    break;
            }
        }

    };


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // setStatusBarColor exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.GRAY);
        }
        getSupportActionBar().hide();
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyMessageActivity.class);
        // With SINGLE_TOP, an instance already at the top of the stack is reused instead of a
        // second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.ib_left_top_bar, R.id.ib_right_top_bar})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.ib_right_top_bar:// 选择已读未读
                // The theme is set just before the builder runs, so the sheet is built under
                // ActionSheetStyleIOS7. Button choices arrive in onOtherButtonClick.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")// 取消
                        .setOtherButtonTitles("已读消息", "未读消息")// 已读未读
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                break;
            default:
                break;
        }
    }

    /**
     * The list sits inside a scroll view, so it is given an explicit height equal to the sum of
     * all rows plus the dividers between them. For example, three rows measured at 100 px each
     * with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh, with no recycled view, and measured with 0, 0. That is
            // an unspecified spec, so the row reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");

        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getView is overridden to attach a click handler to each row's rl_ms layout. position is
        // final, so the handler knows which row it was built for.
        adapter = new MessageAdapter(this, messageData, R.layout.message_item) {

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_ms);
                rl.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap does something only in the unread view. The server is told the
                        // message is read, and the row is removed at once without waiting for the
                        // reply.
                        if (isRead == 0) {
                            setReadMessage(messageData.get(position).getMid());
                            messageData.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
                return view;
            }
        };
        listView.setAdapter(adapter);

// Set a listener to be invoked when the list should be refreshed.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here.
                if (!NetWorkUtils.isMobileOrWifiConnected(manager)) {
                    Toast.makeText(MyMessageActivity.this,
                            "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    pullToRefreshScrollView.onRefreshComplete();
                } else {
                    // Resetting to 0 makes loadMessageData request page 1 and clear the old rows.
                    curPage = 0;
                    loadMessageData();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here.
                if (!NetWorkUtils.isMobileOrWifiConnected(manager)) {
                    Toast.makeText(MyMessageActivity.this,
                            "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
                    pullToRefreshScrollView.onRefreshComplete();
                } else {
                    // curPage is left as it is, so loadMessageData asks for the page after the
                    // last one loaded.
                    loadMessageData();
                }
            }
        });

        // With no network the list stays empty and no refresh is started.
        if (!NetWorkUtils.isMobileOrWifiConnected(manager)) {
            Toast.makeText(this, "网络繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
        } else {
            refresh();
        }


    }

    /**
     * curPage goes up before the request is built, so the first call sends page 1. Page 1 also
     * clears the old rows. Pull-down sets curPage to 0 first, so it always restarts from page 1,
     * while pull-up asks for the next page. A failed request steps it back and ends the refresh, so the next pull
     * asks for the same page again.
     */
    private void loadMessageData() {
        curPage += 1;
        if (curPage == 1) {
            messageData.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The server receives userId, page and the current isRead filter.
        map.put("userId", userId);
        map.put("page", curPage);
        map.put("isRead", isRead);
        XUtil.Post(AppConfig.getMessagePage(), map, new MyCallBack<String>() {

            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {    // 判断不等于空
                    Gson gson = new Gson();
                    Type type = new TypeToken<com.selletra.jksx.bean.Message>() {
                    }.getType();    // 二级类型
                    // Gson maps the whole reply into the Message bean, whose data part holds
                    // pageCount and the results list.
                    com.selletra.jksx.bean.Message mgs = gson.fromJson(result, type);
                    // Rows are appended and the view is updated only when the server reports
                    // result 1. Any other value is a failed load.
                    if (mgs.getResult() == 1) {
                        // pageCount is overwritten on each successful page, so the latest value
                        // from the server decides when pull-up stops.
                        pageCount = mgs.getData().getPageCount();
                        Log.i(TAG, "pageCount--->" + String.valueOf(pageCount));
                        for (com.selletra.jksx.bean.Message.Data.Results rs : mgs.getData().getResults()) {
                            messageData.add(rs);
                        }
                        // The view work is passed to handler rather than done here.
                        handler.sendEmptyMessage(MESSAGE_DATA_OK);
                    } else {
                        curPage -= 1;
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                } else {
                    curPage -= 1;
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                curPage -= 1;
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void refresh() {
        // Pull-up stays disabled until the first page reports how many pages there are, and the
        // handler re-enables it.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The half-second delay gives the view time to be laid out before setRefreshing starts the
        // pull-down, whose listener loads page 1.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500L);
    }

    /**
     * Posts the message id to the read-message endpoint. On a reply with result 1, the activity
     * result is set to RESULT_OK, so a caller that started this screen for a result can tell that
     * a message was marked read. Failures and other results are only logged.
     */
    private void setReadMessage(String MId) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mid", MId);
        XUtil.Post(AppConfig.ReadMessage(), map, new MyCallBack<String>() {

            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i("abc", "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {    // 判断不等于空
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int result1 = jsonObject.getInt("result");
                        if (result1 == 1) {
                            setResult(Activity.RESULT_OK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i("abc", "onError ---->" + ex);
            }
        });

    }


    /**
     * Cancelling or closing the sheet needs no action.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }


    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the read-messages button and index 1 the unread one. Both set the filter and
        // restart from page 1 through refresh.
        switch (index) {
            case 0: //已读消息
                isRead = 1;
                refresh();
                break;
            case 1: //未读消息
                isRead = 0;
                refresh();
                break;

            default:
                break;
        }
    }
}
