/*
 * Shows a paged list of venues inside a pull-to-refresh scroll view, requesting each page from
 * AppConfig.getfitnessPage() along with a location string. initLocation asks the location client
 * for a single fix that replaces the fallback coordinates, and initView wires the pull listeners
 * and starts the first refresh. LoadData advances curPage before each request, and the network
 * callback reports through handler. handler then adjusts curPage, the pull mode and the list
 * height. Pull-down restarts from page 1 and clears the list, while pull-up appends the next page
 * until curPage reaches pageCount.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.VenueAdapter;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_competition_hall)
public class CompetitionHall extends BaseActivity {
    private static final String TAG = CompetitionHall.class.getSimpleName();
    /**
     * Message codes passed from the network callback to handler.
     */
    private static final int LOAD_DATA_OK = 1;
    private static final int LOAD_DATA_NO = 2;
    private static final int DATA_PROVINCE = 3;

    @ViewInject(R.id.pull_refresh_scrollview)
    private PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.lv_competition_hall)
    private MyListView listView;
    /**
     * curPage is the last page requested (0 before any request); pageCount is the page total from
     * the most recent response that carried items.
     */
    private Integer curPage = 0;
    private Integer pageCount = 0;
    /**
     * The same list object is handed to the adapter, so adding to or clearing it, followed by
     * notifyDataSetChanged, is how rows change.
     */
    private List<Multifunction.Data> competition = new ArrayList<Multifunction.Data>();
    private VenueAdapter adapter;
    /**
     * Sent as "location" with each request; the fixed string stays in use until the location
     * listener replaces it.
     */
    private String locations = "108.952055,34.347674";
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("约赛场馆");
        initLocation();
        initView();
    }
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CompetitionHall.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        adapter = new VenueAdapter(this,competition,R.layout.multifunction_item);
        listView.setAdapter(adapter);

        // Both directions go through LoadData, which increments curPage itself; pull-down first
        // sets it to 0, so its request is for page 1.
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
        refresh();
    }

    private void initLocation() {
        // The fix arrives through the listener below; any request built before then sends the
        // fallback string.
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setOpenGps(true); // 打开gps
        option.setScanSpan(0);     //只定位一次
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                StringBuffer sb = new StringBuffer(256);
                sb.append(location.getLongitude());
                sb.append("," + location.getLatitude());
                // When the fix prints as 4.9E-324 for both coordinates, the fallback string is
                // restored instead of being overwritten.
                if (sb.toString().equals("4.9E-324,4.9E-324")){
                    locations = "108.952055,34.347674";
                }else {
                    locations = sb.toString();
                }

                if (TextUtils.isEmpty(sb.append(location.getLongitude())) && TextUtils.isEmpty(sb.append(location.getLatitude()))){
                    Toast.makeText(CompetitionHall.this, "位置定位失败！网络连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLocationClient.start();
    }

    /**
     * Gives the list an explicit height equal to the sum of every row's measured height plus the
     * dividers between rows. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 =
     * 304. Each row is built anew through getView with no recycled view. It is only called after
     * LOAD_DATA_OK, which requires at least one loaded item.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);//计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();//统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }

    /**
     * With the mode set to PULL_FROM_START, the delayed setRefreshing shows the refresh header and
     * triggers the pull-down listener, which loads page 1.
     */
    private void refresh() {
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    // After the first page loads, pull-up is enabled as well.
                    if (curPage == 1) {
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    Log.i(TAG, "curPage ->" + String.valueOf(curPage));
                    Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
                    // Once the last page is in, pull-up is turned off again; with pageCount 3,
                    // page 1 enables BOTH and page 3 returns to PULL_FROM_START. With a single
                    // page, both branches run and the final mode is PULL_FROM_START.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                    // Called unconditionally, so the refresh header closes even when more pages
                    // remain.
                    pullToRefreshScrollView.onRefreshComplete();
                    resetListViewHeight();
                    break;
                case LOAD_DATA_NO:
                    // The page that failed or came back empty is the next one a pull-up asks for.
                    curPage -= 1;
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case DATA_PROVINCE:
                    Log.i(TAG,"123");
                    Toast.makeText(CompetitionHall.this,"您所在的城市暂未开通!",Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    private void LoadData() {
        // Incremented before the request, so the page number sent is the one being fetched;
        // handler's LOAD_DATA_NO undoes it when that page brings nothing.
        curPage++;
        // Page 1 starts a fresh list, so a pull-down replaces the old rows instead of appending to
        // them.
        if (curPage == 1) {
            competition.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", curPage);
        map.put("location",locations);
        XUtil.Post(AppConfig.getfitnessPage(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<Multifunction>() {}.getType();
                Multifunction mgs = gson.fromJson(result, type);
                // pageCount is updated only from a response that carries items. An empty or failed
                // page adds nothing, leaves pageCount as it was and is asked for again.
                if (mgs.getResult() == 1) {
                    // A successful response with no data counts as nothing to show; curPage is
                    // rolled back and pageCount is kept.
                    if (mgs.getData() == null || mgs.getData().size() <= 0) {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    } else {
                        pageCount = mgs.getPageCount();
                        for (Multifunction.Data rs : mgs.getData()) {
                            competition.add(rs);
                        }
                        handler.sendEmptyMessage(LOAD_DATA_OK);
                    }
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
                Log.i(TAG, "数据多少-->" + competition.size());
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
