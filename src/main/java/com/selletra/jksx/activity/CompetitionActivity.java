/*
 * Shows a paged list of competitions inside a pull-to-refresh scroll view and opens a sheet that
 * leads to sign-up or ticket screens. Pulling down resets curPage to 0 and LoadData asks for page
 * 1, which clears CompData; pulling up asks for the next page, and the results are appended. The
 * network callback only fills CompData and posts a status code to handler, which then updates the
 * refresh mode, the empty/error overlay and the list height. The refresh mode is what limits
 * paging: pull-up is enabled only while pages remain.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CompetitionAdapter;
import com.selletra.jksx.bean.Competition;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.ActionSheet;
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

@ContentView(R.layout.activity_competition)
public class CompetitionActivity extends AppCompatActivity implements
		ActionSheet.ActionSheetListener {
	/**
	 * Log tag; only used in Log calls.
	 */
	private static final String TAG = CompetitionActivity.class.getSimpleName();
	@ViewInject(R.id.scrollView_competition_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.fl_competition)
	private FrameLayout mFL;
	@ViewInject(R.id.lv_competition_data)
	private MyListView listView;
	private CompetitionAdapter adapter;
	/**
	 * Last page requested: 0 before any load, set back to 0 on pull-down, and raised by one in
	 * each LoadData call.
	 */
	private Integer curPage = 0;
	/**
	 * Total pages from the last successful reply; compared with curPage to decide whether pull-up
	 * stays enabled.
	 */
	private Integer pageCount = 0;
	@ViewInject(R.id.tv_bg)
	private TextView mTextView;
	/**
	 * Backing list shared with the adapter, so it must be changed in place and not replaced.
	 */
	private List<Competition.Data.Results> CompData = new ArrayList<Competition.Data.Results>();
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	private static final int LOAD_DATA_EMPTY = 3;

	/**
	 * Created on the thread that builds the activity, so network callbacks post here to touch
	 * views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OK:
				// After page 1, pull-up is turned on so the next page can be loaded.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(Mode.BOTH);
				}
				// No pages left: pull-up is turned off again. With pageCount 3, pages 1 and 2 keep
				// BOTH and page 3 switches back to PULL_FROM_START; with pageCount 1 both branches
				// run and only pull-down is left.
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				}
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				// The list sits inside a scroll view, so its height is set by hand after each
				// change.
				resetListViewHeight();
				break;
			case LOAD_DATA_NO:
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				// Same overlay as the empty case, only the text differs.
				mTextView.setText("网络连接超时，请检查网络");
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			case LOAD_DATA_EMPTY:
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				mTextView.setText("暂无赛事活动信息");
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * setStatusBarColor needs API 21, which the SDK_INT check guards.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initView uses them.
		x.view().inject(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.GRAY);
		}
		getSupportActionBar().hide();
		initView();
	}

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CompetitionActivity.class);
		context.startActivity(intent);
	}

	@Event(value = { R.id.ib_left_top_bar, R.id.ib_right_top_bar }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		case R.id.ib_right_top_bar:
			// The theme is set just before the sheet is built so the sheet can take its style from
			// it.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("报名信息", "购票信息")
					.setCancelableOnTouchOutside(true)
					.setListener(CompetitionActivity.this).show();
			break;
		}
	}

	/**
	 * Binds the adapter to CompData, wires both pull directions to LoadData, then starts the first
	 * load.
	 */
	private void initView() {
		adapter = new CompetitionAdapter(this, CompData, R.layout.competition_item);
		listView.setAdapter(adapter);
		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						curPage = 0;
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						LoadData();
					}
				});
		refresh();
	}

	// 重置listview高度
	private void resetListViewHeight() {
		// 计算每个item的高度之和
		int totalHeight = 0;
		// getView with a null convertView inflates a fresh row for each position only to measure
		// it.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// listview的总高度=每个item的总高度+每条分割线的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 100 px and a 2 px divider give 300 + 2 * 2 = 304 px. This runs only
		// after rows were added, so the count is at least one.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Shows the refreshing header after a 500 ms delay, and through the pull-down listener this
	 * loads page 1 as the first load.
	 */
	private void refresh() {
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}

	// 加载数据
	private void LoadData() {
		// 页码累加
		curPage += 1;
		// Page 1 replaces the list. The data is cleared, and the list redrawn, before the request
		// completes.
		if (curPage == 1) {
			// Clearing here also drops rows that are already shown if the request later fails.
			CompData.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// 添加请求参数
		map.put("page", curPage);
		// 调用XUtil加载
		XUtil.Post(AppConfig.getCompPage(), map,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "result ---->" + result);
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<Competition>() {
							}.getType();
							Competition mgs = gson.fromJson(result, type);
							// Only result 1 fills the list. Any other value, like an empty reply,
							// ends as a failed request.
							if (mgs.getResult() == 1) {
								// pageCount is stored before the rows are checked, so an empty
								// page still updates it.
								pageCount = mgs.getData().getPageCount();
								if (mgs.getData().getResults() != null &&
										mgs.getData().getResults().size() > 0) {
									for (Competition.Data.Results rs :
											mgs.getData().getResults()) {
										CompData.add(rs);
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

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indices follow the order of setOtherButtonTitles: 0 is sign-up, 1 is tickets.
		switch (index) {
		case 0:
			SignUpActivity.start(this);
			break;
		case 1:
			BuyTicketActivity.start(this);
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}
}
