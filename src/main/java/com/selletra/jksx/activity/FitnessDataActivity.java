/*
 * Shows a paged list of fitness articles for the category id and title passed through start(),
 * backed by the shared fitness list that FitnessAdapter renders. Pull-down and the search button
 * reset curPage to 0, so loadFitnessData asks for page 1 and clears the list, while pull-up asks
 * for the next page. The network callback only appends rows and posts one of three codes to
 * handler. handler then updates the overlay, the pull mode, the adapter and the list height. Text,
 * curPage and pageCount are shared state read by these paths.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.selletra.jksx.adapter.FitnessAdapter;
import com.selletra.jksx.bean.Fitness;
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

@ContentView(R.layout.activity_fitness_data)
public class FitnessDataActivity extends BaseActivity {

	private static final String TAG = FitnessDataActivity.class.getSimpleName();
	private static final int FITNESS_DATA_OK = 1;
	private static final int FITNESS_DATA_NO = 2;
	private SharedPreferencesUtil sharedPreferences;
	@ViewInject(R.id.ll_spinner)
	private LinearLayout ll_spinner;


	private ProgressDialog progressDialog;
	private FitnessAdapter adapter;
	@ViewInject(R.id.tv_bg)
	private TextView mTextView;
	@ViewInject(R.id.fl_fitnessData)
	private FrameLayout mFL;
	private ArrayAdapter<String> arr_adapter1;
	private ArrayAdapter<String> arr_adapter2;
	private String title;
	private String userId;
	private int categoryId;
	/**
	 * Number of the last page requested; 0 means nothing is loaded yet, because loadFitnessData
	 * increments it before building the request.
	 */
	private Integer curPage = 0;
	private static final int FITNESS_DATA_EMPTY = 3;
	/**
	 * Total page count reported by the server on the latest successful reply, compared with
	 * curPage to decide whether pull-up stays enabled.
	 */
	private Integer pageCount = 0;
	/**
	 * The same list instance is handed to FitnessAdapter, so it is cleared and appended in place
	 * and must never be reassigned.
	 */
	private List<Fitness.Data.Results> fitness = new ArrayList<Fitness.Data.Results>();
	@ViewInject(R.id.lv_fitness_data)
	private MyListView listView;
	@ViewInject(R.id.scrollView_fitness_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.tv_title_top_bar)
	private TextView mtitle;

	@ViewInject(R.id.Edit)
	private EditTextWithDelete mEditText;
	/**
	 * Search text. When it is non-empty it replaces ageOrSport as keyWord; pull-down sets it to
	 * null so the next load drops the search.
	 */
	private String Text;
	@ViewInject(R.id.search)
	private Button mButton;
	private String[] sporting_events = new String[] { "体育项目", "篮球", "足球", "排球", "羽毛球", "乒乓球" };
	private String[] age = new String[] { "年龄段", "青少年", "成年", "老年" };
	private String[] part = new String[] { "锻炼部位","肩部", "胸部", "腹部", "背部", "腰部", "臀部 ", "手部", "腿部" };
	/**
	 * Empty strings are sent as keyWord and keyWord1 when no filter is chosen.
	 */
	private String ageOrSport = "";
	private String bodyPart = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	public static void start(Context context,int id,String title) {

		Intent intent = new Intent();
		intent.setClass(context, FitnessDataActivity.class);
		intent.putExtra("categoryId",id);
		intent.putExtra("title",title);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(value = { R.id.ib_left_top_bar,R.id.search},type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();

			break;
		case R.id.search:
			Text = mEditText.getText().toString();
			// Resetting curPage to 0 makes loadFitnessData start again from page 1 and discard the
			// rows already shown.
			if(!TextUtils.isEmpty(Text)){
				curPage = 0;
				loadFitnessData();

			}
			else {
				Toast.makeText(FitnessDataActivity.this,
						"请输入年龄段或者运动锻炼部位", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			break;
		}

	}

	private void initView() {
		// 初始化加载动画
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.setIndeterminate(true);
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(true);

		// Falls back to category 51 when the caller passed no categoryId extra.
		categoryId = getIntent().getIntExtra("categoryId", 51);
		title = getIntent().getStringExtra("title");
		Log.i(TAG, "title:" + title);
		mtitle.setText(title);
		adapter = new FitnessAdapter(FitnessDataActivity.this, fitness,
				R.layout.fitness_data_item, title);
		listView.setAdapter(adapter);

		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Text = null;// 清空搜索文字
						curPage = 0;
						// curPage was just reset, so this reloads page 1 and clears the list.
						loadFitnessData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// curPage is left as is, so the load fetches curPage + 1 and appends the
						// new rows.
						loadFitnessData();

					}

				});
		refresh();

	}

	private void getAdapter( ArrayAdapter<String> adapter3, String[] item, Spinner sp) {
		// 适配器
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				FitnessDataActivity.this, android.R.layout.simple_spinner_item,
				item);
		// 设置样式
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定适配器和值
		sp.setAdapter(adapter2);
	}

	private void refresh() {
		// 让scrollview修改为只支持顶部刷新
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		// After 500 ms, setRefreshing shows the header and fires onPullDownToRefresh, which
		// performs the initial load of page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "刷新");
				pullToRefreshScrollView.setRefreshing();// 设置用户自己刷新
			}
		}, 500);

	}

	/**
	 * The list sits inside the pull-to-refresh ScrollView, so its height is set to the full height
	 * of all rows. Each row is measured unconstrained and the divider gaps are added; for example,
	 * 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px.
	 */
	private void resetListViewHeight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FITNESS_DATA_OK:
				// After the first page, pull-up is enabled. With pageCount 3, page 1 sets BOTH,
				// page 2 keeps it, and page 3 meets curPage >= pageCount and goes back to
				// top-only, so no page past the last is requested. If pageCount is 1, both
				// branches run and the mode ends as PULL_FROM_START.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(Mode.BOTH);
				}
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				}
				// 如果请求到的数据不为空，让那一层布局隐藏
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				 // Must run after notifyDataSetChanged, because it measures the adapter's current
				 // rows.
				 resetListViewHeight();


				break;
			case FITNESS_DATA_NO:
				// 如果请求失败，让那一层布局显示
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				mTextView.setText("网络连接超时，请检查网络");
				progressDialog.dismiss();
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			case FITNESS_DATA_EMPTY:
				// 如果请求到的数据为空，让那一层布局显示
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}

				mTextView.setText("暂无搜索信息");
				// Refreshes the view so that a list cleared for page 1 is shown empty beneath the
				// overlay.
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
				pullToRefreshScrollView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 健身知识的数据
	 */
	private void loadFitnessData() {
		// The page is incremented before the request. A request with curPage at 0 therefore
		// fetches page 1, and that case also empties the list so that stale rows are not shown
		// while waiting.
		curPage++;
		if (curPage == 1) {
			fitness.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, Object> map = new HashMap<>();
		map.put("categoryId", categoryId);// 健身大类
		map.put("page", curPage);
		// A non-empty search text takes priority over the age or sport filter for keyWord.
		map.put("keyWord", TextUtils.isEmpty(Text) ? ageOrSport : Text);// 年龄段或体育项目，或搜索的文字
		map.put("keyWord1", bodyPart);// 锻炼部位
		XUtil.Post(AppConfig.getArticleListUrl(), map,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "result ---->" + result);
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<Fitness>() {
							}.getType();
							Fitness mgs = gson.fromJson(result, type);
							// Only result == 1 counts as success. pageCount is updated before rows
							// are appended, because handler compares it with curPage.
							if (mgs.getResult() == 1) {
								pageCount = mgs.getData().getPageCount();
								if (mgs.getData().getResults() != null &&
										mgs.getData().getResults().size() > 0) {
									for (Fitness.Data.Results results: mgs
											.getData().getResults()) {
										fitness.add(results);
									}
									handler.sendEmptyMessage(FITNESS_DATA_OK);
								} else {
									// A successful reply with no rows gives the empty-result
									// overlay instead of the timeout message.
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
						handler.sendEmptyMessage(FITNESS_DATA_NO);
					}
				});
	}

	private class onSpinnerListener implements OnItemSelectedListener {

		private int mArray;

		public onSpinnerListener(int array) {
			mArray = array;
		}

		public onSpinnerListener() {

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			progressDialog.show();

			Log.i(TAG, "position1:" + position);
			if (mArray == 1) {
				if(categoryId == 52){
			ageOrSport = age[position];
			if (ageOrSport.equals("年龄段")||ageOrSport.equals("体育项目")) {
				ageOrSport="";
			}
				}else{
					ageOrSport = sporting_events[position];
					if (ageOrSport.equals("体育项目")) {
						ageOrSport="";
					}
				}
			}
			if(mArray == 2){
				bodyPart = part[position];
				if(bodyPart.equals("锻炼部位")){
					bodyPart= "";
				}
			}
			curPage = 0;
			loadFitnessData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
