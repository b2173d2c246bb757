/*
 * Shows the signed-in user's finished orders as a paged list inside a pull-to-refresh scroll view.
 * loadData requests the next page, and its network callback parses the JSON with Gson and appends
 * the rows to waitPay, the list the adapter shows. The callback then posts a status code to
 * handler, which updates the views, the overlay and the pull modes. curPage and pageCount are
 * shared between these steps: pulling down restarts at page 1, pulling up asks for curPage + 1,
 * and pull-up is turned off once curPage reaches pageCount.
 */
package com.selletra.jksx.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.selletra.jksx.adapter.WaitPayAdapter;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FinishFragment extends Fragment {
	private static final String TAG = FinishFragment.class.getSimpleName();
	@ViewInject(R.id.scrollView_finish_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.lv_finish_data)
	private MyListView listView;
	@ViewInject(R.id.fl_finish)
	private FrameLayout mFL;
	@ViewInject(R.id.tv_bg)
	private TextView mTextView;
	
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	private static final int LOAD_DATA_EMPTY = 3;
	/**
	 * Holds the page last requested, not the last one loaded: loadData increments it before
	 * sending, so 0 means the next request is page 1.
	 */
	private Integer curPage = 0;
	/**
	 * Total page count reported by the server, read in handleMessage to decide whether pull-up
	 * stays enabled.
	 */
	private Integer pageCount = 0;
	private ProgressDialog progressDialog;
	private SharedPreferencesUtil sharedPreferences;
	private String userId;
	private WaitPayAdapter adapter;
	/**
	 * The adapter keeps this same list, so rows appended here appear after notifyDataSetChanged.
	 */
	private List<WaitPay.Data.Results> waitPay = new ArrayList<WaitPay.Data.Results>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_not_goods, container, false);
		x.view().inject(this, view);// 此步骤一定不能错，不加会报错。
		// Runs only after injection, because initView uses the injected listView and
		// pullToRefreshScrollView.
		initView();
		return view;
	}

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(getActivity());
		userId =  sharedPreferences.getString("user_id");
		Log.i(TAG, "userId:" + userId);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		adapter = new WaitPayAdapter(getActivity(), waitPay, R.layout.wait_all_item);
		listView.setAdapter(adapter);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting to 0 makes loadData's increment request page 1, which also clears the
				// old rows.
				curPage = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		curPage = 0;
		loadData();
	}
	/**
	 * Gives the list its full height so the outer ScrollView can scroll it. Each row is measured
	 * with an unspecified size and the heights are summed, then one divider is added per gap.
	 * Example: 3 rows of 100 px with a 2 px divider gives 300 + 2*2 = 304. It is called only after
	 * rows were added, so the count is at least 1.
	 */
	private void resetListViewHeight() {
		// 1.获取ListView对应的Adapter
		WaitPayAdapter listAdapter = adapter;
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/**
	 * Bound to the Looper of the thread that builds the fragment, so the network callback's
	 * messages change the views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OK:
				// Once the first page arrives, pull-up is allowed so more pages can be loaded.
				if (curPage == 1)
					pullToRefreshScrollView
							.setMode(PullToRefreshBase.Mode.BOTH);
				Log.i(TAG, "curPage ->" + String.valueOf(curPage));
				Log.i(TAG, "pageCount ->" + String.valueOf(pageCount));
				// Example: with pageCount 3, loading page 3 gives 3 >= 3, so only pull-down
				// remains.
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				progressDialog.dismiss();
				if(mFL.getVisibility() == View.VISIBLE){
					mFL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				resetListViewHeight();
				break;
			// A failed load leaves curPage already incremented; pull-up is disabled and the
			// overlay text covers the list.
			case LOAD_DATA_NO:
				if(mFL.getVisibility() == View.GONE){
					mFL.setVisibility(View.VISIBLE);
				}
				progressDialog.dismiss();
				mTextView.setText("网络连接超时，请检查网络");
				pullToRefreshScrollView
						.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			// An empty page, even a later one, shows the overlay and stops paging.
			case LOAD_DATA_EMPTY:
				if(mFL.getVisibility() == View.GONE){
					mFL.setVisibility(View.VISIBLE);
				}
				mTextView.setText("还没有购买商品信息");
				progressDialog.dismiss();
				pullToRefreshScrollView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	private void refresh() {
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// After a 500 ms delay, setRefreshing starts a refresh in code, as a user pull would.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);

	}
	private void loadData(){
		curPage ++;
		// Page 1 means a fresh load, so earlier rows are dropped before the request goes out.
		if(curPage == 1){
			waitPay.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("page", curPage);
		map.put("status", "finish");
		XUtil.Post(AppConfig.getOrderPage(), map, new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<WaitPay>() {
					}.getType();
					WaitPay mgs = gson.fromJson(result, type);
					// Only a result of 1 counts as success; any other value is shown as a network
					// failure.
					if (mgs.getResult() == 1) {
						pageCount = mgs.getData().getPageCount();
						// A null or empty result list goes to the empty state rather than
						// appending nothing.
						if(mgs.getData().getResults() != null && mgs.getData().getResults().size() > 0){
							for (WaitPay.Data.Results rs : mgs.getData().getResults()) {
								waitPay.add(rs);
							}
							handler.sendEmptyMessage(LOAD_DATA_OK);
						}else{
							handler.sendEmptyMessage(LOAD_DATA_EMPTY);
						}
					}else{
						handler.sendEmptyMessage(LOAD_DATA_NO);
					}
				}else{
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
