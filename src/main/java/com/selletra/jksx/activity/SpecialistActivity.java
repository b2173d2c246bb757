/*
 * Shows a paged, searchable list of specialists inside a pull-to-refresh scroll view. initView
 * binds the adapter to the shared specialist list, installs the pull listeners and the
 * search-field watcher, then calls refresh() to start the first load. LoadData advances curPage,
 * posts the page number and search term, and appends any returned rows to that same list. It then
 * sends a message code to handler. The handler switches the refresh mode, shows or hides the error
 * frame mFL, and resizes the list. Pulling up for more is allowed only while curPage is below the
 * pageCount from the last non-empty reply.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.SpecialistAdapter;
import com.selletra.jksx.bean.Specialist;
import com.selletra.jksx.bean.Specialist.Data.Results;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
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

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_specialist)
public class SpecialistActivity extends BaseActivity {

	@ViewInject(R.id.scrollView_specialist_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.lv_specialist_data)
	private MyListView listView;
	@ViewInject(R.id.Edit)
	private EditTextWithDelete mEditText;
	@ViewInject(R.id.search)
	private Button mButton;
	@ViewInject(R.id.fl_specialist)
	private FrameLayout mFL;

	private static final String TAG = SpecialistActivity.class.getSimpleName();
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	private static final int LOAD_DATA_EMPTY = 3;

	private SpecialistAdapter adapter;
	private Integer curPage = 0;
	private Integer pageCount = 0;
	private String items;

	private List<Specialist.Data.Results> specialist = new ArrayList<Specialist.Data.Results>();

	private SharedPreferencesUtil sharedPreferences;

	private String title;
	private String locations;

	/**
	 * Receives the outcome codes sent from the LoadData callbacks and applies them to the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OK:
				// On the first page, paging up is switched on. For example, with pageCount 3,
				// pages 1 and 2 stay in BOTH mode and page 3 drops back to PULL_FROM_START. With
				// pageCount 1, page 1 sets BOTH and is switched back at once below.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(Mode.BOTH);
				}
				Log.i(TAG, "curPage ->" + String.valueOf(curPage));
				Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				}
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				// Notify before resizing, because resetListViewHeight measures the adapter's
				// current rows.
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				resetListViewHeight();
				break;

			// Sent on network error or a failed answer. Shows mFL and disables paging up; the next
			// successful load hides mFL again.
			case LOAD_DATA_NO:
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
				
			// Leaves pageCount unchanged. After a failed first-page search the notify shows the
			// list already cleared by LoadData.
			case LOAD_DATA_EMPTY:
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	/**
	 * Launches the list with SINGLE_TOP, so an instance already on top of the task receives the
	 * intent instead of a second copy being stacked.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SpecialistActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.ib_left_top_bar,
			R.id.search })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		case R.id.search:
			// A new search sets curPage to 0, so LoadData requests page 1 and clears the old rows.
			// items keeps the term for later page-up loads.
			items = mEditText.getText().toString();
			if (!TextUtils.isEmpty(items)) {
				curPage = 0;
				LoadData();
			} else {
				Toast.makeText(this, "请输入运动爱好或教练名", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void initView() {
		adapter = new SpecialistAdapter(this, specialist,
				R.layout.specialist_item);
		listView.setAdapter(adapter);
		// 刷新
		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down drops the search term and reloads from page 1 unfiltered, even
						// though the edit field may still show text.
						items = null;
						curPage = 0;
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Paging up keeps the search term, and curPage is left as is so the
						// next page is fetched.
						LoadData();
					}
				});

		mEditText.setHint("请输入运动爱好或教练名");
		// Keeps the search button visible only while the field holds at least one character.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts the initial load through the pull-down listener set above.
		refresh();
	}

	/**
	 * The list sits in a scroll view, so its height is fixed to the sum of its row heights plus
	 * one divider per gap. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 =
	 * 304. It is only called after rows were added, so the count is at least 1.
	 */
	private void resetListViewHeight() {
		// 计算高度
		int totalheight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); // 测量
			totalheight += listItem.getMeasuredHeight();
		}
		// 设置参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalheight + listView.getDividerHeight() // 设置
																	// 偏移,如果有增加这一句。
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params); // 设置给listview
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		// After 500 ms, setRefreshing shows the header and triggers onPullDownToRefresh, which
		// loads page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}

	private void LoadData() {
		// curPage is advanced before the request, so the page sent is 1-based. Page 1 empties the
		// list and notifies first, so old rows disappear before the reply arrives.
		curPage++;
		if (curPage == 1) {
			specialist.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Log.i(TAG, "items:" + items);
		map.put("page", curPage);
		// items is null after a pull-down, and that null is put into the request map as is.
		map.put("items", items);
		XUtil.Post(AppConfig.getExpertPage(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);

				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<Specialist>() {
					}.getType();
					Specialist mgs = gson.fromJson(result, type);

					// Any result other than 1 ends the refresh as a network error does.
					if (mgs.getResult() == 1) {// 请求成功
						if (mgs.getData().getResults() != null
								&& mgs.getData().getResults().size() > 0) {
							// pageCount is refreshed from every non-empty reply and is compared
							// with curPage in the handler.
							pageCount = mgs.getData().getPageCount();

							for (Results rs : mgs.getData().getResults()) {

								specialist.add(rs);
							}
							handler.sendEmptyMessage(LOAD_DATA_OK);

						} else {
							Toast.makeText(SpecialistActivity.this, "抱歉，没有相关信息",
									Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(LOAD_DATA_EMPTY);
						}
					} else {
						handler.sendEmptyMessage(LOAD_DATA_NO);
					}
					Log.i(TAG, "数据多少-->" + specialist.size());
				} else {
					// An empty response body is handled like a failed request.
					handler.sendEmptyMessage(LOAD_DATA_NO);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
				Toast.makeText(SpecialistActivity.this, "网络连接超时，请检查网络!",
						Toast.LENGTH_SHORT).show();
				// Network failures show a timeout toast and then reuse the error path.
				handler.sendEmptyMessage(LOAD_DATA_NO);
			}
		});
	}

}
