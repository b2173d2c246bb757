/*
 * Shows a paged list of goods for one category id passed in the launching Intent, inside a
 * pull-to-refresh scroll view. Pulling down resets to page 1 and pulling up requests the next
 * page. loadData posts the id and page number, parses the JSON reply, fills the shared goods list
 * and signals the Handler. The Handler then refreshes the adapter, the empty-page frame and the
 * pull mode. After each successful load the list is resized to its full content height, so all
 * rows show inside the scroll view.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.GoodsClassifyAdapter;
import com.selletra.jksx.bean.GoodsClassifyEntity;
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

@ContentView(R.layout.activity_goods_classify)
public class GoodsClassify extends BaseActivity {

	private static final  String TAG = GoodsClassify.class.getSimpleName();
	/**
	 * Message codes sent from the request callback to the Handler: OK after rows were added, NO
	 * for an empty, failed or unsuccessful reply.
	 */
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	
	@ViewInject(R.id.fl_classify)private FrameLayout mFL;// loading加载空白页
	@ViewInject(R.id.lv_goods_classify)private MyListView listView;
	@ViewInject(R.id.scrollView_goods_classify)private PullToRefreshScrollView pullToRefreshScrollView;//下拉刷新
	
	private String goodsId;
	/**
	 * Last page requested; loadData increments it before sending, so 0 means nothing has been
	 * requested yet. pageCount is the server's total page count from the latest successful reply.
	 */
	private Integer curPage = 0;
	private Integer pageCount = 0;
	private GoodsClassifyAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private List<GoodsClassifyEntity.Data.Results> goods = new ArrayList<GoodsClassifyEntity.Data.Results>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the Handler was created, so the view changes happen
			// here rather than in the network callback.
			switch (msg.what) {
			case LOAD_DATA_OK:
				// After page 1, both pull directions are enabled so the user can pull up for more.
				if(curPage==1){
					pullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				}
				Log.i(TAG, "curPage ->"+String.valueOf(curPage));
				Log.i(TAG, "pageCount ->"+String.valueOf(pageCount));
				// Once the last page has arrived (for example curPage 3 with pageCount 3), pull-up
				// is turned off again. With a single page this check overrides the BOTH set just
				// above.
				if(curPage >= pageCount){
					pullToRefreshScrollView.onRefreshComplete();
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				resetListViewHeight();
				break;
			case LOAD_DATA_NO:
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				// On no data or failure, only pull-down stays available and the empty-page frame
				// is shown.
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
		super.setStatusBarStyle();
		// Uses the title extra when it is non-empty, otherwise a fixed category title.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
			this.setTitle(getIntent().getStringExtra("title"));
		}else{
			this.setTitle("商品分类");
		}
		initView();
	}
	
	/**
	 * Launches the screen with a title and the category id that loadData sends as dictId;
	 * SINGLE_TOP reuses an instance already on top of the stack.
	 */
	public static void start(Context context,String title,String goodsId){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("goodsId", goodsId);
		intent.setClass(context, GoodsClassify.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private void initView() {
		// goodsId must be read before refresh below triggers the first request.
		goodsId = getIntent().getStringExtra("goodsId");
		adapter = new GoodsClassifyAdapter(this, goods, R.layout.goods_classify_item);
		listView.setAdapter(adapter);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Reset so that the increment in loadData requests page 1, which also clears the
				// old rows.
				curPage = 0;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Keeps curPage, so the increment in loadData asks for the following page.
				loadData();
			}
		});
		refresh();
	}
	/**
	 * Gives the list view the summed height of all rows plus the dividers between them. Example:
	 * three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304 px.
	 */
	private void resetListViewHeight() {
		// 计算所有子项的高度
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// A measure spec of 0 means UNSPECIFIED mode, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项的宽高
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	/**
	 * Starts the first load: after 500 ms, setRefreshing shows the refresh header and invokes the
	 * pull-down listener, which loads page 1.
	 */
	private void refresh() {
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.i(TAG, "刷新");
				// 主动下拉刷新
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}
	private void loadData() {
		// Advanced before the request, so the page sent matches the curPage the Handler checks
		// against pageCount.
		curPage += 1;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dictId", goodsId);
		map.put("page", curPage);
		XUtil.Post(AppConfig.getShopPage(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->"+result);
				if(!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					Type type = new TypeToken<GoodsClassifyEntity>() {}.getType();
					GoodsClassifyEntity Entity = gson.fromJson(result, type);
					if(Entity.getResult()==1){
						pageCount = Entity.getData().getPageCount();
						// Only a non-empty page counts as loaded; an empty one shows a toast and
						// the empty frame, even when earlier pages are already on screen.
						if(Entity.getData().getResults()!=null && Entity.getData().getResults().size()>0){
							// 重新加载第一页时清除旧数据
							if(curPage==1){
								goods.clear();
							}
							for (GoodsClassifyEntity.Data.Results rs : Entity.getData().getResults()) {
								goods.add(rs);
							}
							handler.sendEmptyMessage(LOAD_DATA_OK);
						}else{
							Toast.makeText(GoodsClassify.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(LOAD_DATA_NO);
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
				Log.i(TAG, "onError ---->"+ex);
				Toast.makeText(GoodsClassify.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(LOAD_DATA_NO);
			}
		});
	}
	
}
