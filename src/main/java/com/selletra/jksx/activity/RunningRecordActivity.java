/*
 * Shows the user's running records as a paged list filled by pull-to-refresh, with the user's
 * photo and nickname in a header. initView sets up the adapter and refresh listener and then
 * triggers a refresh. A pull-down resets curPage and a pull-up continues, and both call loadData.
 * loadData's network callbacks append rows to Runningdata, which the adapter shares, then post
 * LOAD_DATA_OK or LOAD_DATA_NO to the handler. The handler switches the refresh mode, the empty
 * frame and the list height. upLoadUser runs once from onCreate, separately from the list.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.RunningRecordAdapter;
import com.selletra.jksx.bean.RunningRecord;
import com.selletra.jksx.bean.RunningRecord.Data.Results;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;
import com.selletra.jksx.view.RoundImageView;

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

@ContentView(R.layout.activity_running_record)
public class RunningRecordActivity extends BaseActivity {

	private static final String TAG = RunningRecordActivity.class.getSimpleName();

	@ViewInject(R.id.scrollView_running_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.lv_running_data)
	private MyListView listView;
	@ViewInject(R.id.fl_running)
	private FrameLayout mFL;
	@ViewInject(R.id.run_head)
	private RoundImageView mHead;
	@ViewInject(R.id.run_name)
	private TextView mName;
	/**
	 * curPage holds the last page requested, with 0 meaning none. loadData increments it before
	 * sending, so the first request asks for page 1. pageCount is the server's page total, updated
	 * on every result 1 response.
	 */
	private Integer curPage = 0;
	private Integer pageCount = 0;
	/**
	 * Read from shared preferences under "user_id". It is sent as "userId" for record pages and as
	 * "user_id" for the profile request.
	 */
	private String userId;
	private SharedPreferencesUtil sharedPreferences;
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	/**
	 * Owned here and handed to the adapter, so the list updates by adding or clearing rows and
	 * then calling notifyDataSetChanged.
	 */
	private List<RunningRecord.Data.Results> Runningdata = new ArrayList<RunningRecord.Data.Results>();
	private RunningRecordAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// LOAD_DATA_OK follows a page that added rows. LOAD_DATA_NO follows an empty page, another
			// result or a network error.
			switch (msg.what) {
			case LOAD_DATA_OK:
				// Once page 1 has rows, pull-up is enabled so the next page can be fetched.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(Mode.BOTH);
				}
				Log.i(TAG, "curPage ->" + String.valueOf(curPage));
				Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
				// After the last page, pull-up is turned off again. With pageCount 3, pages 1 and
				// 2 leave mode BOTH and page 3 switches back to PULL_FROM_START. With pageCount 1,
				// both steps run on the first page.
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				}
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				// The list sits inside a scroll view, so its height is recomputed each time rows
				// are added.
				resetListViewHeight();
				break;
			case LOAD_DATA_NO:
				// mFL is shown when a load adds no rows and hidden when one does.
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
		upLoadUser();
	}

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking a second one.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RunningRecordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(value = { R.id.ib_left_top_bar }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the list height to the sum of all row heights plus one divider between each pair of
	 * rows. Each row is built through adapter.getView and measured with measure(0, 0). For
	 * example, three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304 px.
	 */
	private void resetListViewHeight() {
		// 计算高度
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 重置高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Starts the first load. The mode is set to pull-down only, and 500 ms later setRefreshing
	 * shows the refresh and calls onPullDownToRefresh, which loads page 1.
	 */
	private void refresh() {
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		adapter = new RunningRecordAdapter(this, Runningdata,
				R.layout.running_record_item);
		listView.setAdapter(adapter);
		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Resetting to 0 makes loadData request page 1 and clear the old rows.
						curPage = 0;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// curPage is kept, so loadData asks for the page after the last one.
						loadData();
					}
				});
		refresh();
	}

	private void loadData() {
		curPage++;
		// Rows are cleared only when starting over at page 1, so later pages append.
		if (curPage == 1) {
			Runningdata.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("page", curPage);
		XUtil.Post(AppConfig.getTrackPage(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<RunningRecord>() {
					}.getType();
					RunningRecord mgs = gson.fromJson(result, type);
					// Only result 1 adds rows. Any other result, like an empty body, ends the refresh
					// as an empty page does.
					if (mgs.getResult() == 1) {
						pageCount = mgs.getData().getPageCount();
						if (mgs.getData().getResults() != null
								&& mgs.getData().getResults().size() > 0) {
							for (Results rs : mgs.getData().getResults()) {
								Runningdata.add(rs);
							}
							handler.sendEmptyMessage(LOAD_DATA_OK);
						} else {
							Toast.makeText(RunningRecordActivity.this,
									"抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(LOAD_DATA_NO);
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
				Toast.makeText(RunningRecordActivity.this, "网络连接超时，请检查网络!",
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(LOAD_DATA_NO);
			}
		});
	}

	/**
	 * Fetches the profile and fills the header, downloading the photo from the download base URL
	 * plus the returned path. JSONObject.getString throws when a key is absent, so a response
	 * without "photo" also skips the nickname. That exception is only printed.
	 */
	public void upLoadUser() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userId);
		XUtil.Post(AppConfig.getArchivesUrl(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject ret;
					try {
						ret = new JSONObject(result);
						if (!TextUtils.isEmpty(ret.getString("photo"))) {
							new DownLoadUtils(mHead).execute(AppConfig
									.getDownLoadUrl() + ret.getString("photo"));
						}
						if (!TextUtils.isEmpty(ret.getString("nickname"))) {
							mName.setText(ret.getString("nickname"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// A failed profile request is only logged, and the header stays unchanged.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
			}
		});
	}
}
