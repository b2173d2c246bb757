/*
 * Shows a paged list of users fetched from a server address passed in the starting intent, with
 * pull-to-refresh, load-more and a nickname search. initView reads the intent extras, builds the
 * row adapter and registers the refresh listeners, then calls refresh, whose delayed setRefreshing
 * starts a pull-down refresh that reaches loadData. loadData advances curPage, posts the request
 * and appends returned rows to mAttention, the list the adapter shows. The network callback then
 * sends one of three codes to handler, which switches the refresh mode, the empty/error panel and
 * the list height. When the intent's "TAG" is "1", each row also gets a cancel control that posts
 * to the cancel endpoint through upload and drops the row at once.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.AttentionAdapter;
import com.selletra.jksx.bean.Attention;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;
import com.selletra.jksx.view.MyListView;
import com.selletra.jksx.view.TopBar;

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

/**
 * 关注列表
 */
@ContentView(R.layout.activity_attention)
public class AttentionActivity extends BaseActivity {
    private static final String TAG = AttentionActivity.class.getSimpleName();
    @ViewInject(R.id.topbar_attention)
    private TopBar topBar;
    @ViewInject(R.id.lv_attention_data)
    private MyListView listView;
    @ViewInject(R.id.fl_attention)
    private FrameLayout mFL;
    @ViewInject(R.id.search)
    private Button mButton;
    @ViewInject(R.id.Edit)
    private EditTextWithDelete mEditText;
    @ViewInject(R.id.scrollView_attention_data)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    /**
     * Request address, row layout and the parameter name for the user id all come from the
     * starting intent, so one activity can serve different user lists.
     */
    private String uri;
    private int layoutId;
    /**
     * Last page requested. loadData raises it before each request, so 0 means nothing is loaded
     * yet and the next request asks for page 1.
     */
    private Integer curPage = 0;
    /**
     * Page total from the last response whose result was 1; the handler turns off pull-up once
     * curPage reaches it.
     */
    private Integer pageCount = 0;
    /**
     * Backing list shared with the adapter: page 1 clears it, later pages append to it, and the
     * cancel control removes from it.
     */
    private List<Attention.Data> mAttention = new ArrayList<Attention.Data>();
    private SharedPreferencesUtil sharedPreferences;
    private String userIdParam;
    private String userId;
    /**
     * Copied from the intent's "TAG" extra: "1" enables the cancel control and the reload after a
     * profile returns; "1" and "2" pick the empty-list text.
     */
    private String listKind;
    /**
     * Search filter sent with every request; the search button sets it, and a pull-down sets it
     * back to null so the unfiltered list loads.
     */
    private String userName;
    private AttentionAdapter adapter;
    private TextView cancelAtt;
    /**
     * Message codes the network callbacks send to handler: rows added, failed request, or a page
     * with no rows.
     */
    private final static int LOAD_DATA_OK = 1;
    private final static int LOAD_DATA_NO = 2;
    private final static int LOAD_DATA_EMPTY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; topBar and every view used in initView are only usable
        // after this call.
        x.view().inject(this);
        topBar.getTitleText().setText(getIntent().getStringExtra("title"));
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AttentionActivity.class);
        // SINGLE_TOP reuses an instance already on top of the task rather than stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.ib_left_top_bar, R.id.search})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.search:
                userName = mEditText.getText().toString();
                if (!TextUtils.isEmpty(userName)) {
                    // Resetting to 0 makes loadData request page 1 and clear the old rows; the
                    // name stays in userName, so later pull-up pages keep the same filter.
                    curPage = 0;
                    loadData();
                } else {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
                // 检索
                break;
        }
    }

    private void initView() {
        uri = getIntent().getStringExtra("uri");
        layoutId = getIntent().getIntExtra("layoutId", 0);
        userIdParam = getIntent().getStringExtra("userId");
        listKind = getIntent().getStringExtra("TAG");
        Log.i(TAG, "uri:" + uri);
        Log.i(TAG, "layoutId:" + layoutId);
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        // Anonymous adapter subclass adds per-row click handlers; position is captured final so
        // each handler acts on its own row of mAttention.
        adapter = new AttentionAdapter(AttentionActivity.this, mAttention, layoutId) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (listKind.equals("1")) {
                    cancelAtt = (TextView) view.findViewById(R.id.cancel_attention);
                    cancelAtt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAtt = (TextView) v;
                            Log.i(TAG, "position:" + position);
                            // The row is removed and the toast shown without waiting for the
                            // server; upload's reply only decides whether RESULT_OK is set for the
                            // caller.
                            upload(mAttention.get(position).getUserId());
                            mAttention.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(AttentionActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_multifunction);
                // Opens the tapped user's profile with request code 1, which onActivityResult
                // handles when it returns.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(AttentionActivity.this, PersonalDetailsActivity.class);
                        mIntent.putExtra("userId", mAttention.get(position).getUserId());
                        mIntent.putExtra("nickName", mAttention.get(position).getNickName());
                        mIntent.putExtra("cover", mAttention.get(position).getCover());
                        mIntent.putExtra("image", mAttention.get(position).getImage());
                        startActivityForResult(mIntent, 1);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);

        // Pull-down restarts from page 1 with no search filter; pull-up keeps curPage and
        // userName, so it fetches the next page of the same query.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                userName = null;
                curPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        // Keeps the search button visible only while the field holds text.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        // Starts the first load.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On the follow list ("1"), a profile that returns RESULT_OK reloads the list and passes
        // RESULT_OK on to whoever started this activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK && listKind.equals("1")) {
                        refresh();
                        setResult(RESULT_OK);
                    }
                    break;
            }
        }
    }


    /**
     * Posts the unfollowed user's id with the stored user id; a reply whose "result" is 1 sets
     * RESULT_OK, while bad JSON and network errors are only logged.
     */
    private void upload(String attUserId) {
        Map<String, Object> map = new HashMap<String, Object>();
        Log.i("abc", "attUserId---" + attUserId);
        map.put("attUserId", attUserId);
        map.put("userId", userId);
        XUtil.Post(AppConfig.getCancelAttention(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result---" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int result1 = jsonObject.getInt("result");
                    if (result1 == 1) {
                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "获取失败---" + ex);
            }
        });
    }

    /**
     * 重新设置listview的高度，因为listview在scrollview中时，没办法滑动。
     */
    private void resetListViewHeight() {
        // Builds each row with adapter.getView, measures it with measure(0, 0) (unspecified size)
        // and sums the heights, then adds one divider between each pair of rows. Example: 3 rows
        // of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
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
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // After the first page arrives, BOTH enables pull-up so more pages can be
                    // loaded.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // 判断是否是最后一页，如没有更多数据，设置上拉刷新不可用
                    Log.i(TAG, "curPage ->" + curPage + "");
                    Log.i(TAG, "pageCount ->" + pageCount + "");
                    // Example: with pageCount 3, reaching curPage 3 leaves only pull-down; at
                    // curPage 2 pull-up stays available.
                    if (curPage >= pageCount) {
                        // 没有更多数据
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    resetListViewHeight();
                    break;
                // After a failure curPage has already been advanced, so only pull-down is left
                // enabled; that resets to page 1 instead of skipping the failed page.
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                // Also reached when a later page returns no rows; the panel is then shown over
                // whatever rows were already loaded.
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    if (listKind.equals("1")) {
                        mTextView.setText("你还没有关注,快去关注吧!");
                    } else if (listKind.equals("2")) {
                        mTextView.setText("你还没有粉丝呦");
                    }
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * 显示数据
     */
    private void refresh() {
        // PULL_FROM_START makes the refresh started below a pull-down one, so it resets curPage
        // and the search filter. The local Handler hides the field handler; it only delays the
        // call by 500 ms.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * 加载列表数据
     */
    private void loadData() {
        // The page number is raised before sending. Example: after pages 1 and 2, a pull-up sends
        // page 3. Page 1 also empties the list and redraws it before the request goes out.
        curPage = curPage + 1;
        if (curPage == 1) {
            mAttention.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The user id goes under the key given by the intent's "userId" extra; userName is null
        // unless a search is active.
        map.put(userIdParam, userId);
        map.put("userName", userName);
        map.put("page", curPage);
        XUtil.Post(uri, map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Attention>() {
                    }.getType();
                    Attention mgs = gson.fromJson(result, type);
                    // Only result 1 updates pageCount and the rows. Any other result is shown as
                    // a failed load.
                    if (mgs.getResult() == 1) {
                        pageCount = mgs.getPageCount();
                        // A successful reply with null or empty data counts as an empty page, not
                        // as an error.
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            for (Attention.Data rs : mgs.getData()) {
                                mAttention.add(rs);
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
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }

        });
    }

}
