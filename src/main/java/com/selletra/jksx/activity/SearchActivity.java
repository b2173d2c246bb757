/*
 * Searches venues by keyword and shows the results page by page in a list inside a pull-to-refresh
 * scroll view. The search button and a pull-down reset curPage to 0, while a pull-up keeps it, and
 * each then calls LoadData. LoadData advances curPage, posts the query with the location given to
 * start, and appends any returned rows to the list the adapter shows. The request callback reports
 * its outcome only as a message to handler. The handler updates the adapter, the placeholder, the
 * pull modes and the list height, and closes the progress dialog.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.MultifunctionAdapter;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.config.AppConfig;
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

/**
 * 功能描述：健身场所搜索列表
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity {
    @ViewInject(R.id.lv_mft_data)
    private MyListView listView;
    // 标签
    private static final String TAG = SearchActivity.class.getSimpleName();

    //搜索输入框
    @ViewInject(R.id.Edit)
    private EditTextWithDelete mEditText;

    //进度条
    private ProgressDialog progressDialog;

    //列表刷新
    @ViewInject(R.id.scrollView_mft_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    //当前页数
    private Integer curPage = 0;
    //总页数
    private Integer pageCount = 0;

    //无数据情况处理
    @ViewInject(R.id.fl_multifunction)
    private FrameLayout mFL;
    /**
     * Text inside the placeholder mFL; the handler writes the failure message into it.
     */
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    //搜索结果集合
    private List<Multifunction.Data> multifunction = new ArrayList<Multifunction.Data>();
    //列表适配器
    private MultifunctionAdapter adapter;

    //搜索项
    private String item = "";
    //搜索爱好
    private String hobby = "";
    //搜索场地
    private String environment = "";
    //搜索半径
    private String length = "30000";
    //文本
    private String text;
    //搜索按钮
    @ViewInject(R.id.search)
    private Button mButton;

    //常量(更新UI)
    private static final int LOAD_DATA_OK = 1;
    /**
     * Sent for a failed request, an empty reply body, or a reply whose result is not 1.
     */
    private static final int LOAD_DATA_NO = 2;
    /**
     * Sent when the server answers with result 1 but no rows.
     */
    private static final int LOAD_DATA_EMPTY = 3;

    //地点
    private String locations;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; each
     * request outcome reaches the views through the messages it handles.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    //判断是否为新数据
                    if (curPage == 1) {
                        // Once the first page arrives, both pull directions are enabled so a
                        // pull-up can ask for page 2; this also undoes the PULL_FROM_START mode
                        // that a failure leaves behind.
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));

                    //无数据情况处理
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }

                    //通知适配器数据已改变
                    adapter.notifyDataSetChanged();
                    //刷新完成
                    pullToRefreshScrollView.onRefreshComplete();
                    // 重置ListView高度（为了适应ScrollView）
                    resetListViewHeight();
                    // Only the search button shows the dialog, but every outcome dismisses it,
                    // pull refreshes included.
                    progressDialog.dismiss();
                    break;

                case LOAD_DATA_NO:
                    //无数据显示，停止刷新
                    //无数据情况处理
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    // The same text appears for a failed request, an empty reply body and a reply
                    // whose result is not 1.
                    mTextView.setText("网络连接超时，请检查网络");
                    // Pull-up is switched off and curPage is left as it was, so after a failure
                    // loading resumes only through a pull-down or a new search, both of which
                    // restart at page 1.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    progressDialog.dismiss();
                    break;

                // A reply with no rows leaves the rows already listed and the placeholder
                // visibility as they were. It stops the indicators, and curPage steps back so the
                // next pull-up asks for the same page again.
                case LOAD_DATA_EMPTY:
                    // Example: a new search that finds nothing goes from 0 to 1 in LoadData and
                    // back to 0 here, and LoadData has already emptied the list, so no rows are
                    // shown.
                    curPage -= 1;
                    //通知适配器数据已改变
                    adapter.notifyDataSetChanged();
                    //刷新完成
                    pullToRefreshScrollView.onRefreshComplete();
                    progressDialog.dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields and wires the @Event method from the @ContentView
        // layout; it must run before initView, which uses those fields.
        x.view().inject(this);
        initView();
    }

    /**
     * The locations string travels as an extra that initView reads back; it is sent as "location"
     * with every query.
     */
    public static void start(Context context, String locations) {
        Intent intent = new Intent();
        intent.putExtra("locations", locations);
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Event(value = {R.id.search}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            //搜索按钮
            case R.id.search:
                // The keyword is captured only here; pulls reuse it, so editing the field without
                // pressing search does not change the query for later pages.
                text = mEditText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Resetting to 0 makes LoadData request page 1 and clear the previous results
                    // first.
                    curPage = 0;
                    progressDialog.show();
                    LoadData();
                } else {
                    // An empty field sends no request and leaves the current results on screen.
                    Toast.makeText(SearchActivity.this, "请输入搜索场馆", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        // Cancelable, so back closes the dialog; closing it does not stop a request already
        // posted.
        progressDialog.setCancelable(true);
        // Read once here; start() supplies it.
        locations = getIntent().getStringExtra("locations");
        mEditText.setHint("请输入搜索场地名称");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is visible only while the field holds text and hides again
                // when the field is cleared.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter holds the same list object that LoadData fills and clears, so the list must
        // be changed in place, never replaced, for notifyDataSetChanged to show the rows.
        adapter = new MultifunctionAdapter(SearchActivity.this, multifunction, R.layout.multifunction_item);
        listView.setAdapter(adapter);

        /**
         * 设置刷新监听事件
         */
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            final PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-down restarts from page 1, and LoadData then clears the old rows.
                        curPage = 0;
                        LoadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            final PullToRefreshBase<ScrollView> refreshView) {

                        // curPage is not reset, so LoadData requests the page after the last one
                        // loaded.
                        LoadData();
                    }
                });
    }

    // 重置ListView高度，以便能够在ScrollView中完整显示
    private void resetListViewHeight() {
        // Sums the heights of rows built fresh by adapter.getView, adds one divider between each
        // pair, and sets that as the list's height. measure(0, 0) passes unspecified specs, so
        // each row takes its natural size. Example: 3 rows of 120 px with a 2 px divider give 360
        // + 2 × 2 = 364 px. It runs only after rows have been added, so the count is at least one.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // 循环累加每个item的高度
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void refresh() {
        // Switches to pull-down only and, 500 ms later, puts the view into its refreshing state
        // through a new Handler on the current thread.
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
     * 功能描述：刷新后的数据
     */
    private void LoadData() {
        // Incrementing first means curPage names the page being requested; a reset value of 0
        // becomes 1.
        curPage++;

        //先清空集合
        if (curPage == 1) {
            // The list is emptied, on screen too, before the reply arrives.
            multifunction.clear();
            adapter.notifyDataSetChanged();
        }

        // Each request sends the same set of fields: type is empty, item, hobby and environment
        // keep their empty initial values, and length stays 30000.
        Map<String, Object> map = new HashMap<>();
        //场馆类别
        map.put("type", "");
        map.put("location", locations);  //位置
        map.put("keyWord", text);   //关键字
        map.put("page", curPage);    //页码
        map.put("item", item);//场所设施
        map.put("hobby", hobby);//爱好
        map.put("environment", environment);//场所环境
        map.put("length", length);//距离
        Log.i(TAG, "location:" + locations);
        Log.i(TAG, "text:" + text);
        XUtil.Post(AppConfig.getfitnessPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Multifunction>() {
                    }.getType();
                    Multifunction mgs = gson.fromJson(result, type);
                    // Only result 1 counts as success; rows are appended in reply order and
                    // pageCount is taken from this reply before the handler is told.
                    if (mgs.getResult() == 1) {
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            pageCount = mgs.getPageCount();
                            for (Multifunction.Data rs : mgs.getData()) {
                                multifunction.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            // The toast comes on top of the handler's empty-case handling, which
                            // keeps the existing rows.
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                            Toast.makeText(SearchActivity.this, "暂无搜索信息", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                    Log.i(TAG, "数据多少-->" + multifunction.size());
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // A failed request takes the same handler path as a rejected reply.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }
}
