/*
 * Lists match entries page by page inside a pull-to-refresh scroll view. Pull-down resets the page
 * counter and reloads from page 1, while pull-up fetches the next page; LoadData posts the page
 * number and the stored user id. The callback appends rows to the shared list and posts an outcome
 * code. The handler then notifies the adapter, shows or hides the overlay message, and switches
 * pull modes so pull-up is offered only while more pages remain. Because the list sits in a scroll
 * view, its height is recomputed from its rows after each page that adds rows.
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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.FightAdapter;
import com.selletra.jksx.bean.YueSai;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 迎战界面
 *
 */
@ContentView(R.layout.activity_fight)
public class FightActivity extends BaseActivity {
	private static final String TAG = FightActivity.class.getSimpleName();
	@ViewInject(R.id.scrollView_fight_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.lv_fight_data)
	private MyListView listView;
	@ViewInject(R.id.fl_fight)
	private FrameLayout mFL;
	@ViewInject(R.id.tv_bg)
	private TextView mTextView;
	/**
	 * curPage counts the pages requested so far and starts at 0, so the first LoadData asks for
	 * page 1; pageCount is the total reported by the last response whose flag was 1.
	 */
	private Integer curPage = 0;
	private Integer pageCount = 0;
	private FightAdapter adapter;
	/**
	 * Passed to the adapter in initView; rows are appended here, and the handler notifies the
	 * adapter.
	 */
	private List<YueSai.Data.Results> FightData = new ArrayList<YueSai.Data.Results>();
	/**
	 * OK means rows were added, NO a request error, EMPTY an empty result.
	 */
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	private static final int LOAD_DATA_EMPTY = 3;
	private String userId;
	private SharedPreferencesUtil sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FightActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(type = View.OnClickListener.class, value = R.id.ib_left_top_bar)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OK:
				// Once the first page has loaded, pull-up is enabled as well. Example with
				// pageCount 3: after pages 1 and 2 the mode stays BOTH; page 3 meets curPage >=
				// pageCount and the mode falls back to pulling from the start, so no fourth page
				// is offered.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				Log.i(TAG, "curPage ->" + String.valueOf(curPage));
				Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Hides the error or empty overlay left by an earlier load.
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				resetListViewHeight();// 重置高度
				break;
			case LOAD_DATA_NO:
				// A result flag other than 1 and an empty body also arrive here, not only request
				// errors, and all of them show the timeout text.
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				mTextView.setText("网络连接超时，请检查网络");
				pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			case LOAD_DATA_EMPTY:
				// Shown whenever a page returns no rows, even a later page after rows were loaded;
				// the mode is reset so only a full reload stays possible.
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				mTextView.setText("暂无约赛信息，赶快去发起约赛吧");
				pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		adapter = new FightAdapter(this, FightData, R.layout.fight_item, userId);
		listView.setAdapter(adapter);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reset to 0 because LoadData increments before use; this request becomes
						// page 1, and the old rows are cleared.
						curPage = 0;
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Keeps the counter as it is, so LoadData requests page curPage + 1.
						LoadData();
					}
				});
		refresh();
	}

	/**
	 * measure(0, 0) gives an unspecified spec in both directions, so each row reports its natural
	 * height. Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. Each
	 * getView call with a null convertView builds a new row just for measuring.
	 */
	private void resetListViewHeight() {
		int totalHeitht = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeitht += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeitht
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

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

	// 加载数据
	private void LoadData() {
		curPage++;
		if (curPage == 1) {
			// On page 1 the list is cleared and the adapter notified at once, so old rows
			// disappear while the request runs.
			FightData.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", curPage);
		map.put("userId", userId);
		XUtil.Post(AppConfig.getJoinPkPage(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {

					Gson gson = new Gson();
					Type type = new TypeToken<YueSai>() {
					}.getType();
					YueSai mgs = gson.fromJson(result, type);
					if (mgs.getResult() == 1) {
						// Updated before the row check, so an empty page also sets the total.
						pageCount = mgs.getData().getPageCount();
						if (mgs.getData().getResults() != null
								&& mgs.getData().getResults().size() > 0) {
							for (YueSai.Data.Results rs : mgs.getData().getResults()) {
								FightData.add(rs);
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
