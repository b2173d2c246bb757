/*
 * Shows a paged list of match entries inside a pull-to-refresh scroll view. Pulling down resets
 * curPage and calls uploadData; pulling up calls uploadData for the next page. uploadData posts
 * the page number, parses the reply with Gson into YueSai and appends the rows to YueSData, the
 * list the adapter wraps. It then signals the Handler, which adjusts the allowed pull directions
 * from curPage and pageCount, completes the refresh and resizes the inner list. curPage, pageCount
 * and YueSData are shared between the refresh callbacks, the network callback and the Handler.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.YueSAdapter;
import com.selletra.jksx.bean.YueSai;
import com.selletra.jksx.config.AppConfig;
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
 * 约赛
 *
 */
@ContentView(R.layout.activity_yuesai)
public class YueSaiActivity extends BaseActivity {

	private static final String TAG = YueSaiActivity.class.getSimpleName();
	
	@ViewInject(R.id.scrollView_yuesai_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.lv_yuesai_data)
	private MyListView listView;
	
	/**
	 * Message codes for the handler: success completes the refresh and updates the list, failure
	 * only ends the refresh state.
	 */
	private static final int LOAD_DATA_OK = 0x0001;// 加载数据完成
	private static final int LOAD_DATA_NO = 0x0002;// 加载数据失败
	/**
	 * Last page requested; 0 means nothing has been loaded yet, and uploadData increments it
	 * before each request, so the first request asks for page 1.
	 */
	private Integer curPage = 0;
	/**
	 * Total pages reported by the last successful response; it is compared with curPage to decide
	 * whether pull-up stays enabled.
	 */
	private Integer pageCount = 0;
	private YueSAdapter adapter;
	/**
	 * Backing list handed to the adapter in initView; rows are appended here and shown through
	 * notifyDataSetChanged.
	 */
	private List<YueSai.Data.Results> YueSData = new ArrayList<YueSai.Data.Results>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载数据完成
			case LOAD_DATA_OK:
				// After page 1 loads, pull-up is enabled as well. For example, with pageCount 3,
				// pull-ups load pages 2 and 3. At page 3, curPage >= pageCount switches back to
				// pull-down only.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				// The list sits inside a ScrollView, so its height must be recomputed each time
				// rows change, or new rows would be clipped.
				resetListViewHeight();
				break;
			case LOAD_DATA_NO:
				// 加载数据失败
				pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		
		initView();
	}
	
	@SuppressWarnings("static-access")
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, YueSaiActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private void initView(){
		adapter = new YueSAdapter(this, YueSData,R.layout.yue_sai_item);
		listView.setAdapter(adapter);

		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) { // 下拉刷新
						// Resetting to 0 makes uploadData request page 1 and clear the old rows.
						curPage = 0;
						uploadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) { // 上拉加载
						uploadData();
					}
				});
		
		// The initial load goes through the refresh view after a 500 ms delay instead of calling
		// uploadData directly.
		refresh();
	}
	
	@Event(value = { R.id.ib_left_top_bar ,R.id.ib_right_top_bar}, type = View.OnClickListener.class)
	private void onClick(View view) {

		switch (view.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;		
		case R.id.ib_right_top_bar:
			FightActivity.start(this);
			break;
		}
	}
	
	
	/**
	 * 重置listview高度
	 */
	private void resetListViewHeight() {
		int totalHeight = 0;
		// Each row is built and measured with measure(0, 0), which is an UNSPECIFIED spec, so
		// every row reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1. For example, 4 rows of 100 px with a 2
		// px divider give 400 + 2 × 3 = 406.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
	
	/**
	 * 滚动条刷新
	 */
	private void refresh() {
		// Only pull-down is allowed until page 1 has loaded; the handler enables pull-up
		// afterwards.
		pullToRefreshScrollView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();
			}

		}, 500);
	}
	
	private void uploadData() {
		// Incrementing before the request means a failed request still advances curPage, and the
		// next pull-up asks for the page after it.
		curPage++;
		if (curPage == 1) {
			// A fresh load empties the list first, and the adapter is told at once so no stale
			// rows remain on screen.
			YueSData.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", curPage);
		
		XUtil.Post(AppConfig.getPkPage(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				
				Log.i(TAG, "result" + result);
				Gson gson = new Gson();
				Type type = new TypeToken<YueSai>() {
				}.getType();
				YueSai mgs = gson.fromJson(result, type);

				// Rows and pageCount change only when result is 1; any other result is shown as a
				// failed load.
				if (mgs.getResult() == 1) {
					pageCount = mgs.getData().getPageCount();
				} else {
					handler.sendEmptyMessage(LOAD_DATA_NO);
					return;
				}

				// Rows are appended after any already held, so each page extends the list rather
				// than replacing it.
				for (YueSai.Data.Results rs : mgs.getData().getResults()) {

					YueSData.add(rs);

				}

				handler.sendEmptyMessage(LOAD_DATA_OK);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->"+ ex);
				// Any transport error shows a network timeout toast and re-enables only pull-down.
				Toast.makeText(YueSaiActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(LOAD_DATA_NO);
			}
			
		});
	}
}
