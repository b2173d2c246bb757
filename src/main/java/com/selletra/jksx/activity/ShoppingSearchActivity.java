/*
 * Runs a paged keyword search for shop goods and lists the matches inside a pull-to-refresh scroll
 * view. Tapping the search button stores the keyword, resets the page counter and calls loadData.
 * loadData increments curPage, posts the keyword and page, parses the JSON reply with Gson and
 * appends the rows to the goods list that the adapter reads. The request callback reports each
 * outcome to the Handler as a message code, and the Handler updates the list, its height, the
 * refresh mode, the progress dialog and the overlay text. Pull-down restarts at page 1 with the
 * stored keyword, and pull-up asks for the next page.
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
import com.selletra.jksx.adapter.GoodsClassifyAdapter;
import com.selletra.jksx.bean.GoodsClassifyEntity;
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
 * @desc 商城搜索
 **/
@ContentView(R.layout.activity_shopping_search)
public class ShoppingSearchActivity extends Activity {

    private static final String TAG = ShoppingSearchActivity.class.getSimpleName();

    @ViewInject(R.id.sp_Edit)
    private EditTextWithDelete mEditText;

    @ViewInject(R.id.sp_search)
    private Button mButton;

    @ViewInject(R.id.scrollView_sp_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.lv_sp_data)
    private MyListView listView;

    @ViewInject(R.id.fl_sp)
    private FrameLayout mFL;

    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    private ProgressDialog progressDialog;

    /**
     * curPage is the last page requested; loadData increments it before posting, so 0 means
     * nothing has been requested and the next call asks for page 1. pageCount comes from the
     * latest successful reply and is compared with curPage to decide whether pull-up stays
     * enabled.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;

    private String keyWord;

    /**
     * Message codes the request callback sends to handler: rows arrived, the request or server
     * failed, or no goods matched.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int LOAD_DATA_EMPTY = 3;

    private GoodsClassifyAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place so notifyDataSetChanged shows
     * new rows, and it is cleared only when page 1 is requested.
     */
    private List<GoodsClassifyEntity.Data.Results> goods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because the @ViewInject fields stay null until it
        // runs.
        x.view().inject(this);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShoppingSearchActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        mEditText.setHint("请输入搜索商品关键字");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is visible only while the field holds at least one character.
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
        adapter = new GoodsClassifyAdapter(this, goods, R.layout.goods_classify_item);
        listView.setAdapter(adapter);
        // Pull-down sets curPage to 0 so loadData asks for page 1 and clears the old rows; pull-up
        // keeps curPage and fetches the next page. Both reuse keyWord from the last button tap, so
        // text typed since then is not searched.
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
    }


    @Event(type = View.OnClickListener.class, value = {R.id.sp_search})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_search://点击搜索按钮
                keyWord = mEditText.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    // Reset so that loadData requests page 1 and drops the previous results.
                    curPage = 0;
                    progressDialog.show();
                    loadData();
                } else {
                    Toast.makeText(this, "请输入搜索商品关键字", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // Example with pageCount 3: after page 1 both pull directions are on, page 2
                    // keeps that, and after page 3 curPage >= pageCount switches back to pull-down
                    // only, so no page 4 is asked for. With pageCount 1 the mode goes to BOTH and
                    // straight back.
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
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    // Failure and empty results keep the rows already listed, show the overlay
                    // frame with a message and turn pull-up off.
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                    mTextView.setText("未搜索到此商品");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * 重新计算listView 得高度
     */
    private void resetListViewHeight() {
        // Measures every row with an unspecified size (a measure spec of 0), sums the heights and
        // adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
        // divider give 300 + 2 * 2 = 304 px.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight()) * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Switches to pull-down only and, 500 ms later, calls setRefreshing, which shows the
        // refreshing header and invokes the pull-down listener, so page 1 is reloaded.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    private void loadData() {
        // Incremented before the request, so from 0 a search or pull-down asks for page 1 and each
        // later pull-up asks for the page after the last one.
        curPage++;
        // Page 1 means a new search or a pull-down, so old rows are dropped and the adapter is
        // told at once, before the reply arrives.
        if (curPage == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }
        // 请求参数
        Map<String, Object> map = new HashMap<>();
        map.put("keyWord", keyWord);
        map.put("page", curPage);
        // The keyword and page are posted to the shop keyword-page address, and the reply is read
        // below as JSON shaped like GoodsClassifyEntity.
        XUtil.Post(AppConfig.ShopKeywordPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty response is shown as a failed request.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<GoodsClassifyEntity>() {
                    }.getType();
                    GoodsClassifyEntity Entity = gson.fromJson(result, type);
                    // Any result code other than 1 is reported as LOAD_DATA_NO, the same as a
                    // network error.
                    if (Entity.getResult() == 1) { // 1--网络操作成功
                        // pageCount is updated even when this page holds no rows.
                        pageCount = Entity.getData().getPageCount();
                        if (Entity.getData().getResults() != null && Entity.getData().getResults().size() > 0) {
                            for (GoodsClassifyEntity.Data.Results rs : Entity.getData().getResults()) {
                                goods.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else { // 此关键字未搜索到商品
                            // Sent for an empty page whatever its number, so a pull-up past the
                            // last rows also shows the not-found text over the list.
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    } else { // 网络连接超时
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
                // An error ends the same way as an unsuccessful reply: the timeout text is shown,
                // the dialog is dismissed and the refresh stops.
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

}
