/*
 * Shows a paged list of expert consultation entries for the stored user inside a pull-to-refresh
 * scroll view. Pulling down resets curPage to 0, so LoadData requests page 1 and clears the list;
 * pulling up requests the next page and appends to caData, the list the adapter reads. The request
 * callback posts a message code to the handler, which switches the refresh mode, toggles the hint
 * overlay and resizes the list. curPage and pageCount are shared by LoadData and the handler, and
 * together they decide when pulling up is offered.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.ConsultAdapter;
import com.selletra.jksx.bean.Consult;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专家咨询
 */
@ContentView(R.layout.activity_consult)
public class ConsultActivity extends BaseActivity {
	
	private static final String TAG = ConsultActivity.class.getSimpleName();
	
	private static final int LOAD_DATA_OK = 1; // 加载数据成功
	private static final int LOAD_DATA_NO = 2; // 加载数据失败
	private static final int LOAD_DATA_EMPTY = 3; // 加载数据为空
	
	/**
	 * Number of the last page requested. LoadData increments it before each request, so 0 means
	 * nothing has been loaded yet and the next request asks for page 1.
	 */
	private Integer curPage = 0; // 当前页默认为首页
	private Integer pageCount = 0; // 总页数

	@ViewInject(R.id.scrollView_consult_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.fl_consult) 
	private FrameLayout mFL; // 提示语容器
	@ViewInject(R.id.tv_bg) 
	private TextView mTextView; // 提示语
	@ViewInject(R.id.lv_consult_data) 
	private MyListView listView;

	private SharedPreferencesUtil sharedPreferences;
	/**
	 * Backing list shared with the adapter: LoadData appends to it and clears it when page 1 is
	 * requested, and the adapter is notified after each change.
	 */
	private List<Consult.Data.Results> caData = new ArrayList<>();
	private String userId;

	private ConsultAdapter adapter;	// 列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //为了能够正常使用 注解 的方式
		x.view().inject(this);
		
		super.setStatusBarStyle();
		setTitle("咨询信息");
		
		initView();

	}

    //外界便捷进来的接口
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ConsultActivity.class);
        context.startActivity(intent);
    }
	
	// 初始化控件
	private void initView(){
		sharedPreferences = new SharedPreferencesUtil(this);
		
		// 获取userId
		userId = sharedPreferences.getString("user_id");
		
		// 创建一个适配器
		adapter = new ConsultAdapter(this, caData, R.layout.consult_item);
		listView.setAdapter(adapter);

		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				curPage = 0;
				LoadData();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				LoadData();
			}
		});

		refresh();
	}

	// 解决ScrollView对listView  onMeasure方法的影响
	private void resetListViewHeight() {
		// Measures each row with an unspecified spec and sets the list height to the sum plus the
		// dividers between rows, so the whole list shows inside the scroll view. Example: 3 rows
		// of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px. It is only reached after a load
		// that added rows, so the divider count is not negative.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height =
				totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_DATA_OK:
				// 处理PullToRefresh的模式
				if (curPage == 1) {
					// Pull-up is enabled once the first page has arrived, so further pages can be
					// requested.
					pullToRefreshScrollView.setMode(Mode.BOTH);
				}
				
				Log.i(TAG, "curPage ->" + String.valueOf(curPage));
				Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
				
				// 当最后一页数据加载完毕，设置PullToRefresh的模式始终为下拉
				if (curPage >= pageCount) {
					// This check comes after the page-1 switch, so a single-page result (curPage
					// 1, pageCount 1) ends with pull-down only. With pageCount 3, pages 1 and 2
					// keep both directions, and page 3 switches back.
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				}
				
				// 关闭提示容器
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				
				// 刷新进程
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				
				// 解决ScrollView对listView  onMeasure方法的影响
				resetListViewHeight();
				break;

			case LOAD_DATA_NO:
				// 打开提示容器
				if (mFL.getVisibility() == View.GONE) {
					// On failure the timeout hint covers the list and only pull-down stays
					// available, so the next attempt reloads from page 1.
					mFL.setVisibility(View.VISIBLE);
				}
				
				// 提示语
				mTextView.setText("网络连接超时，请检查网络");
				
				// 解决Mode不正确BUG
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				
				// 刷新进程
				pullToRefreshScrollView.onRefreshComplete();
				break;

			case LOAD_DATA_EMPTY:
				// 打开提示容器
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				
				// 提示语
				mTextView.setText("暂无咨询信息");
				
				// 解决Mode不正确BUG
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				
				// 刷新进程
				pullToRefreshScrollView.onRefreshComplete();
				break;
				
			}
		};
	};
	
	// 不用进行编译时类型检查和转换
	@SuppressWarnings("unchecked")
	private void LoadData() {
		// 请求页码加1
		curPage++;
		
		// curPage was just incremented, so 1 here means a pull-down restart, and the old rows are
		// dropped before the new request.
		if (curPage == 1) {
			// 因为数据从第一页开始加载，所以清空集合将之前的数据清空
			caData.clear();
			adapter.notifyDataSetChanged();
		}
		
		// The request carries the stored user id and the page number, which starts at 1.
		Map<String, Object> map = new HashMap<>();
		map.put("userId", userId);
		map.put("page", curPage);
		
		// 发送请求
		XUtil.Post(AppConfig.ExpertAskPage(), map, new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body or a result code other than 1 counts as a failure; a successful
                // reply without rows counts as empty.
                if (!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					Type type = new TypeToken<Consult>(){}.getType();
					Consult mgs = gson.fromJson(result, type);
					if (mgs.getResult() == 1) {
						// 连接服务器请求数据成功
						if (mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0) {
							// pageCount is updated only from replies that contain rows. The rows
							// are appended here, before the handler message tells the adapter to
							// redraw.
							pageCount = mgs.getData().getPageCount();
							for (Consult.Data.Results rs : mgs.getData().getResults()) {
								caData.add(rs);
							}
							handler.sendEmptyMessage(LOAD_DATA_OK);
						} else {
							// 数据请求为空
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
	
	// 页面进入刷新数据
	private void refresh() {
		// The screen starts in pull-down-only mode and shows the refresh indicator after 500 ms,
		// so the first load goes through the refresh listener set in initView.
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "刷新");

				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}
	
}
