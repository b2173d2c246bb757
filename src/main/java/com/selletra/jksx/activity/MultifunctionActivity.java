/*
 * Shows a paged, filterable list of entries fetched from the server by POST, inside a
 * pull-to-refresh scroll view. initView reads the launch extras, builds three fixed filter
 * spinners and one hobby spinner, and attaches the adapter to the shared multifunction list. The
 * hobby spinner is filled later, from upLoadUser's response. LoadData sends the current page
 * number and filter fields, then appends the parsed rows to multifunction and sends one message to
 * handler. The handler updates the overlay, the pull mode, the list height and the progress
 * dialog. curPage is shared by the pull listeners, the spinner listener and the handler, and
 * LoadData pre-increments it for each request.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 全民健身之多功能
 */

@ContentView(R.layout.activity_multifunction)
public class MultifunctionActivity extends BaseActivity {

    private final static String TAG = MultifunctionActivity.class.getSimpleName();

    /**
     * These are the message codes that LoadData's callbacks send to handler, and every case
     * dismisses the progress dialog.
     */
    private static final int LOAD_DATA_OK = 0x1;
    private static final int LOAD_DATA_NO = 0x2;
    private static final int LOAD_DATA_EMPTY = 0x3;

    /**
     * curPage is the last page requested. Because LoadData pre-increments it, a value of 0 means
     * the next request is page 1, which clears the list. pageCount is stored from each non-empty
     * response but is only logged.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;
    private String userId;
    private SharedPreferencesUtil sharedPreferences;
    private String type;
    private String locations;
    private String title;


    /**
     * The adapter is built over this same list in initView, so adding or clearing rows here
     * followed by notifyDataSetChanged changes what the list shows.
     */
    private List<Multifunction.Data> multifunction = new ArrayList<>();

    @ViewInject(R.id.fl_multifunction)
    private FrameLayout mFL;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    @ViewInject(R.id.spinner1)
    private Spinner mSpinnerSport;

    @ViewInject(R.id.spinner2)
    private Spinner mSpinnerEnvironment;

    @ViewInject(R.id.spinner3)
    private Spinner mSpinnerDistance;

    @ViewInject(R.id.spinner4)
    private Spinner mSpinnerHobby;

    /**
     * These filter values go with every LoadData request, and an empty string sends no filter for
     * that field. length is a distance in metres as a string: choosing "1公里" sets it to "1000",
     * and the placeholder or "5公里以上" sets it to "30000".
     */
    private String item = "";
    private String hobby = "";
    private String environment = "";
    private String length = "30000";

    private ArrayAdapter<String> arr_adapter1;
    private ArrayAdapter<String> arr_adapter2;
    private ArrayAdapter<String> arr_adapter3;
    private ArrayAdapter<String> arr_adapter4;

    /**
     * data_list holds the hobby entries from upLoadUser, while data_list1 to data_list3 hold the
     * fixed entries from getData. Each spinner adapter wraps its list, so a selected position
     * indexes straight into it.
     */
    private List<String> data_list = new ArrayList<String>();
    private List<String> data_list1 = new ArrayList<String>();
    private List<String> data_list2 = new ArrayList<String>();
    private List<String> data_list3 = new ArrayList<String>();
    private String[] languages;

    private Animation animation;
    @ViewInject(R.id.ll_spinner)
    private LinearLayout ll_spinner;


    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the activity. That is the main thread, so network callbacks reach the views through these
     * messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // After page 1 loads, pull-up is enabled so later pages can be appended.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    // This hides the timeout overlay that LOAD_DATA_NO shows.
                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();

                    pullToRefreshScrollView.onRefreshComplete();
                    // The list height is recomputed after the data change so the list inside the
                    // scroll view grows to show the new rows.
                    resetListViewHeight();

                    progressDialog.dismiss();
                    break;
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    mTextView.setText("网络连接超时，请检查网络");

                    //设置刷新模式
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // Only pull-from-start stays enabled after a failure, and curPage is not
                    // rolled back. Recovery comes from a pull-down, which resets curPage to 0 and
                    // reloads from page 1.
                    pullToRefreshScrollView.onRefreshComplete();

                    progressDialog.dismiss();
                    break;
                // The page came back empty. The rows are redrawn but the overlay is left as it is.
                // curPage steps back, so the next pull-up asks for the same page again.
                case LOAD_DATA_EMPTY:
                    curPage -= 1;
                    adapter.notifyDataSetChanged();

                    pullToRefreshScrollView.onRefreshComplete();

                    progressDialog.dismiss();
                    break;
            }

        }
    };
    private MultifunctionAdapter adapter;

    private ProgressDialog progressDialog;

    @ViewInject(R.id.lv_mft_data)
    private MyListView listView;

    @ViewInject(R.id.scrollView_mft_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields, which upLoadUser's callback and initView use, so
        // it must run first.
        x.view().inject(this);
        super.setStatusBarStyle();

        // upLoadUser is asynchronous, so the hobby spinner is filled only after initView has
        // already run.
        setTitle(getIntent().getStringExtra("name"));

        //上传userid
        upLoadUser();
        initView();
    }


    /**
     * The three extras are read back in initView, and type must be non-null because initView calls
     * type.equals on it.
     */
    public static void start(Context context, String name, String type, String locations) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("locations", locations);
        intent.setClass(context, MultifunctionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("name");
        locations = getIntent().getStringExtra("locations");
        Log.i(TAG, "locations--->" + locations);

        // For these three type values the filter row is hidden and the first load is started by
        // refresh at the end of initView. For other types the filter row shows and loads come from
        // spinner selections or pulls.
        if (type.equals("space_type_A12") || type.equals("space_type_A05") || type.equals("space_type_A07")) {
            if (ll_spinner.getVisibility() == View.VISIBLE) {
                ll_spinner.setVisibility(View.GONE);
            }
        } else {
            if (ll_spinner.getVisibility() == View.GONE) {
                ll_spinner.setVisibility(View.VISIBLE);
            }
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        // A cancelled dialog does not stop the request, and the next handler message calls dismiss
        // again.
        progressDialog.setCancelable(true);

        // The spinners must be built before the adapter and pull listener because getData fills
        // the lists that their adapters wrap.
        InitSpiner();

        adapter = new MultifunctionAdapter(this, multifunction, R.layout.multifunction_item);
        listView.setAdapter(adapter);

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Setting curPage to 0 makes LoadData request page 1 and clear the old rows first.
                curPage = 0;
                LoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up requests curPage + 1 and appends its rows to the existing ones.
                LoadData();
            }
        });

        if (type.equals("space_type_A12") || type.equals("space_type_A05") || type.equals("space_type_A07")) {
            refresh();
        }


    }

    /**
     * 函数名：InitSpiner
     * 作  用：加载spiner下拉列表
     */
    private void InitSpiner() {
        // getData appends to the lists, so it must run only once, or the entries would be
        // duplicated.
        getData();
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spinner_anim);

        getAdapter(arr_adapter1, data_list1, mSpinnerSport);
        getAdapter(arr_adapter2, data_list2, mSpinnerEnvironment);
        getAdapter(arr_adapter3, data_list3, mSpinnerDistance);

        // The selections are set before any listener is attached below.
        mSpinnerSport.setSelection(0, true);
        mSpinnerEnvironment.setSelection(0, true);
        mSpinnerDistance.setSelection(0, true);
        mSpinnerHobby.setSelection(0, true);

        getAnimation(mSpinnerSport);
        getAnimation(mSpinnerEnvironment);
        getAnimation(mSpinnerDistance);
        getAnimation(mSpinnerHobby);
        // 设置选择事件
        mSpinnerSport.setOnItemSelectedListener(new onSpinnerListener(1));
        mSpinnerEnvironment.setOnItemSelectedListener(new onSpinnerListener(2));
        mSpinnerDistance.setOnItemSelectedListener(new onSpinnerListener(3));
        mSpinnerHobby.setOnItemSelectedListener(new onSpinnerListener(4));
    }

    /**
     * 函数名：getAdapter
     * 作  用：设置spiner的adapter
     */
    private void getAdapter(ArrayAdapter<String> adapter, List<String> list, Spinner spinner) {
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, list);
        adapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spinner.setAdapter(adapter);
    }

    /**
     * 函数名：getAnimation
     * 作  用：设置触摸时的动画
     */
    private void getAnimation(Spinner spinner) {
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The same animation object is shared by all four spinners. Returning false lets
                // the spinner still handle the touch and open its dropdown.
                v.startAnimation(animation);
                return false;
            }
        });

    }

    /**
     * 函数名：getData
     * 作  用：添加数据
     */
    private void getData() {

        // The first entry of each list is a placeholder, and onSpinnerListener compares against it
        // by exact text. The distance labels are also matched by text, so any change to these
        // strings must be made there as well.
        data_list1.add("运动分类");
        data_list1.add("篮球");
        data_list1.add("足球");
        data_list1.add("网球");
        data_list1.add("羽毛球");
        data_list1.add("乒乓球");
        data_list1.add("排球");
        data_list1.add("毽球");
        data_list1.add("台球");
        data_list1.add("游泳");
        data_list1.add("广场舞");
        data_list1.add("太极");
        data_list1.add("其他");

        data_list2.add("环境");
        data_list2.add("停车");
        data_list2.add("洗浴");
        data_list2.add("更衣柜");
        data_list2.add("WIFI");

        data_list3.add("距离");
        data_list3.add("500米");
        data_list3.add("1公里");
        data_list3.add("3公里");
        data_list3.add("5公里");
        data_list3.add("5公里以上");

    }


    /***
     * 函数名：resetListViewHeight
     * 作  用：修改ListView的高度
     *         解决在scrollView中listView不显示的问题
     */
    private void resetListViewHeight() {

        // Each row is inflated with adapter.getView and measured with unspecified specs, and the
        // heights are summed. The dividers between rows are then added. For example, three rows of
        // 100 px with a 2 px divider give 300 + 2 × 2 = 304.
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
            // adapter.getView用来获取每一个列表项的布局
            View listItem = adapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // This is only called from LOAD_DATA_OK, after at least one row was added, so the count is
        // at least 1 and the divider term is never negative.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);

    }

    //延时自动触发下拉刷新
    private void refresh() {
        //设置刷新模式
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // After a 500 ms delay, setRefreshing starts a pull-from-start refresh, which goes through
        // onPullDownToRefresh and so calls LoadData.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    private void LoadData() {
        // The pre-increment turns curPage 0 into page 1. For page 1 the list is emptied and
        // redrawn before the request is sent.
        if (++curPage == 1) {
            multifunction.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("location", locations);
        map.put("page", curPage);
        map.put("item", item);
        map.put("hobby", hobby);
        map.put("environment", environment);
        map.put("length", length);
        Log.i(TAG, "length:" + length);
        Log.i(TAG, "hobby:" + hobby);
        Log.i(TAG, "environment:" + environment);
        Log.i(TAG, "item:" + item);

        // Each outcome handled below sends one handler message, and that message is what dismisses
        // the progress dialog.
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
                    // A result of 1 with rows appends them to the shared list from the callback.
                    // The list view itself is refreshed only when handler receives LOAD_DATA_OK.
                    if (mgs.getResult() == 1) {
                        if (mgs.getData() != null && mgs.getData().size() > 0) {
                            pageCount = mgs.getPageCount();
                            for (Multifunction.Data rs : mgs.getData()) {
                                multifunction.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        } else {
                            // An empty page makes the handler step curPage back, so the next
                            // pull-up asks for the same page again.
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                            Toast.makeText(MultifunctionActivity.this, "暂无搜索信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any result other than 1 is shown the same way as a network failure.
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
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });
    }

    //上传userId
    public void upLoadUser() {
        // The stored user_id is posted, and the reply's "hobby" field is read as a comma-separated
        // string. getString throws JSONException when the key is missing, and the catch below
        // handles that.
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        XUtil.Post(AppConfig.getArchivesUrl(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {

                    try {
                        JSONObject ret = new JSONObject(result);
                        if (!TextUtils.isEmpty(ret.getString("hobby"))) {
                            String hob = ret.getString("hobby");
                            String[] hobbies = hob.split(",");
                            Log.i(TAG, "大小：" + hobbies.length);

                            // At most the first three hobbies are kept, after a placeholder entry.
                            // For example, "a,b,c,d" gives the list [爱好, a, b, c], and "a" gives
                            // [爱好, a].
                            if (hobbies.length <= 1) {
                                String hobby1 = hobbies[0];
                                data_list.add("爱好");
                                data_list.add(hobby1);
                            } else if (hobbies.length > 1 && hobbies.length <= 2) {
                                String hobby1 = hobbies[0];
                                String hobby2 = hobbies[1];
                                data_list.add("爱好");
                                data_list.add(hobby1);
                                data_list.add(hobby2);
                            } else if (hobbies.length > 2) {
                                String hobby1 = hobbies[0];
                                String hobby2 = hobbies[1];
                                String hobby3 = hobbies[2];
                                data_list.add("爱好");
                                data_list.add(hobby1);
                                data_list.add(hobby2);
                                data_list.add(hobby3);
                            }

                            // The adapter is only created when the reply has a non-empty hobby.
                            // Until then this code gives the hobby spinner no adapter.
                            arr_adapter4 = new ArrayAdapter<String>(MultifunctionActivity.this, R.layout.spinner_item_layout, data_list);
                            arr_adapter4.setDropDownViewResource(R.layout.myspinner_dropdown);
                            mSpinnerHobby.setAdapter(arr_adapter4);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }

    /**
     * One listener class serves all four spinners, and the constructor argument selects which
     * filter field a selection writes.
     */
    private class onSpinnerListener implements AdapterView.OnItemSelectedListener {
        private int mFilter;

        public onSpinnerListener(int i) {
            mFilter = i;
        }

        /**
         * This constructor leaves mFilter at 0, which matches none of the branches below, so a
         * selection only reloads the data.
         */
        public onSpinnerListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // The dialog is dismissed by each handler message; every response and failure sends
            // one.
            progressDialog.show();

            Log.i(TAG, "position1:" + position);
            // mFilter is the number passed at construction: 1 is sport, 2 is environment, 3 is
            // distance, 4 is hobby. The first entry of each list is a placeholder that clears that
            // filter.
            if (mFilter == 1) {
                item = data_list1.get(position);
                if (item.equals("运动分类")) {
                    item = "";
                }
            }
            if (mFilter == 2) {
                environment = data_list2.get(position);
                if (environment.equals("环境")) {
                    environment = "";
                }

            }
            if (mFilter == 3) {
                // Distance labels are turned into metre strings. Both "距离" and "5公里以上" give
                // "30000", which is also the initial value.
                String lengths = data_list3.get(position);
                if (lengths.equals("距离")) {
                    length = "30000";
                } else if (lengths.equals("500米")) {
                    length = "500";
                } else if (lengths.equals("1公里")) {
                    length = "1000";
                } else if (lengths.equals("3公里")) {
                    length = "3000";
                } else if (lengths.equals("5公里")) {
                    length = "5000";
                } else if (lengths.equals("5公里以上")) {
                    length = "30000";
                }
            }
            if (mFilter == 4) {
                // This indexes data_list, the list wrapped by the hobby spinner's adapter built in
                // upLoadUser.
                hobby = data_list.get(position);
                if (hobby.equals("爱好")) {
                    hobby = "";
                }
            }
            // Any selection restarts from page 1 with all four current filter values, replacing
            // the listed rows.
            curPage = 0;
            LoadData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
