/*
 * Loads category 52 articles page by page into a list inside a pull-to-refresh scroll view.
 * initView attaches FitnessAdapter to the fitness list, wires pull-down and pull-up to
 * loadFitnessData and triggers the first pull-down 500 ms later. loadFitnessData bumps curPage,
 * clears the rows when starting at page 1, posts the request and appends returned rows. The
 * callback sends a message code to the handler, which notifies the adapter, sets which pull
 * directions are allowed and resizes the list. curPage and pageCount are read and written across
 * the listeners, the callback and the handler.
 */
package com.selletra.jksx.fragment.SpecialistFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.FitnessAdapter;
import com.selletra.jksx.bean.Fitness;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专家指导  科学锻炼
 */
public class ScientificExercisesFragment extends Fragment {
    private static final String TAG = ScientificExercisesFragment.class.getSimpleName();

    /**
     * Page last asked for; 0 before any load. It is incremented before each request, so requests
     * start at page 1.
     */
    private Integer curPage = 0;
    /**
     * Page total from the most recent successful response; once curPage reaches it, pull-up is
     * turned off.
     */
    private Integer pageCount = 0;
    /**
     * Put into every request as "categoryId".
     */
    private static final int categoryId = 52;
    /**
     * OK means rows were appended, EMPTY a successful response with no rows, NO an error, empty
     * body or result other than 1.
     */
    private static final int FITNESS_DATA_OK = 1;
    private static final int FITNESS_DATA_NO = 2;
    private static final int FITNESS_DATA_EMPTY = 3;

    private FitnessAdapter adapter;
    /**
     * Rows shown by the adapter. This list is only cleared or appended to in place, and the
     * adapter is told through notifyDataSetChanged at the clear and in the handler.
     */
    private List<Fitness.Data.Results> fitness = new ArrayList<>();

    /**
     * Sent as keyWord and keyWord1; this class never sets them, so both are empty strings.
     */
    private String tv_age = "";
    private String tv_part = "";
    private String title = "科学锻炼";

    @ViewInject(R.id.lv_se_data)
    private MyListView listView;
    @ViewInject(R.id.scrollView_se_data)
    private PullToRefreshScrollView pullToRefreshScrollView;

    public ScientificExercisesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 利用这种方式加载布局，layout中的控件就转换成了View 可以直接由findViewById()寻找
        View view = inflater.inflate(R.layout.fragment_scientific_exercises, container, false);
        // Injects the annotated fields from the inflated view; initView relies on them, so the
        // order matters.
        x.view().inject(this, view);

        initView();

        return view;
    }


    private void initView() {
        // The adapter shares this list object, so changes to fitness appear after
        // notifyDataSetChanged.
        adapter = new FitnessAdapter(getActivity(), fitness, R.layout.fitness_data_item, title);
        listView.setAdapter(adapter);

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Starting from 0 means the next load asks for page 1 and empties the list first.
                curPage = 0;

                loadFitnessData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Fetches the following page; reachable only while the mode is BOTH.
                loadFitnessData();
            }
        });

        refresh();

    }

    /**
     * Allows only pull-down, then 500 ms later sets the refreshing state from code, which runs
     * onPullDownToRefresh and so loads the first page.
     */
    private void refresh() {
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
     * Because the list is nested in a ScrollView, its height is set to all rows plus the dividers
     * between them; 4 rows of 150 px with 1 px dividers give 600 + 3 = 603. measure(0, 0) uses
     * UNSPECIFIED specs so each row takes its natural size.
     */
    private void resetListViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FITNESS_DATA_OK:

                    // Once page 1 is in, pull-up is enabled as well so page 2 can be fetched.
                    if (curPage == 1)
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    // When no pages remain, pull-up is removed again; for a single page (pageCount
                    // 1) the BOTH above is reversed straight away.
                    if (curPage >= pageCount) {
                        pullToRefreshScrollView.onRefreshComplete();
                        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();
                    // Runs after the notify so the height counts the newly added rows.
                    resetListViewHeight();
                    break;
                // Continues into the EMPTY case, so a list emptied for page 1 is redrawn.
                case FITNESS_DATA_NO:
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    // 继续执行下一分支，同样刷新列表
                case FITNESS_DATA_EMPTY:
                    adapter.notifyDataSetChanged();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**加载科学锻炼数据*/
    private void loadFitnessData() {
        curPage += 1;
        // Page 1 replaces rather than appends: old rows are removed and the adapter notified
        // before the request goes out.
        if (curPage == 1) {
            fitness.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String,Object> map = new HashMap<>();
        map.put("categoryId",categoryId);
        map.put("page",curPage);
        map.put("keyWord",tv_age);
        map.put("keyWord1",tv_part);

        XUtil.Post(AppConfig.getArticleListUrl(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body, or a result other than 1, ends the refresh as a failed request does.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Fitness>() {
                    }.getType();
                    Fitness mgs = gson.fromJson(result, type);
                    // Result 1 is success; pageCount is updated before the rows are checked.
                    if (mgs.getResult() == 1) {
                        pageCount = mgs.getData().getPageCount();
                        // No rows, or a null rows list, appends nothing and reports EMPTY.
                        if (mgs.getData().getResults()!=null&&mgs.getData().getResults().size() > 0) {
                            // Appended after the rows already shown, in the order the response
                            // lists them.
                            for (Fitness.Data.Results rs : mgs.getData().getResults()) {
                                fitness.add(rs);
                            }
                            handler.sendEmptyMessage(FITNESS_DATA_OK);
                        }else {
                            handler.sendEmptyMessage(FITNESS_DATA_EMPTY);
                        }
                    } else {
                        handler.sendEmptyMessage(FITNESS_DATA_NO);
                    }
                } else {
                    handler.sendEmptyMessage(FITNESS_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Request errors are reported as NO, ending the refresh with only pull-down
                // enabled.
                handler.sendEmptyMessage(FITNESS_DATA_NO);
            }
        });
    }

}
