/*
 * Shows the whole list of goods categories from a single request, with no paging. initView shows a
 * progress dialog, binds the adapter to the shared Goods list and calls loadData. The callback
 * appends the parsed entries and signals the Handler, which refreshes the adapter, resizes the
 * list to its content height and dismisses the dialog. An empty reply or a network error shows the
 * empty-page frame instead.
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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.GoodsPageAdapter;
import com.selletra.jksx.bean.GoodsPageEntity;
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

/**商品分类*/
@ContentView(R.layout.activity_goods_page)
public class GoodsPage extends BaseActivity {

	private static final String TAG = GoodsPage.class.getSimpleName();
	/**
	 * Message codes from the request callback: OK after entries were added, NO when the reply held
	 * none or the request failed.
	 */
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;
	
	@ViewInject(R.id.fl_goods)private FrameLayout mFL;// loading加载空白页
	@ViewInject(R.id.lv_goodsPage)private MyListView listView;
	
	private GoodsPageAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Backing list shared with the adapter; loadData only appends to it and runs once per
	 * onCreate.
	 */
	private List<GoodsPageEntity.Data> Goods = new ArrayList<GoodsPageEntity.Data>();
	private List<GoodsPageEntity.Data.Son> son = new ArrayList<GoodsPageEntity.Data.Son>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handled on the main thread; both cases dismiss the dialog shown in initView.
			switch (msg.what) {
			case LOAD_DATA_OK:
				adapter.notifyDataSetChanged();
				resetListViewHeight();
				if (mFL.getVisibility() == View.VISIBLE) {
					mFL.setVisibility(View.GONE);
				}
				progressDialog.dismiss();
				break;
			case LOAD_DATA_NO:
				progressDialog.dismiss();
				if (mFL.getVisibility() == View.GONE) {
					mFL.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		super.setStatusBarStyle();
		this.setTitle("商品分类");
		initView();
	}
	
	/**
	 * Launches the screen; SINGLE_TOP reuses an instance already on top of the stack.
	 */
	public static void start(Context context){
		Intent intent = new Intent();
		intent.setClass(context, GoodsPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private void initView() {
		progressDialog = new ProgressDialog(GoodsPage.this);
		progressDialog.setMessage("正在加载，请稍候..."); // 设置提示内容
		progressDialog.setIndeterminate(true);
		// Cancelable, so the back key can dismiss the dialog while the request carries on.
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The adapter is set before loadData because the Handler calls notifyDataSetChanged on it
		// once the reply arrives.
		adapter = new GoodsPageAdapter(this, Goods, R.layout.goods_page_item);
		listView.setAdapter(adapter);
		loadData();
	}
	
	/**
	 * Fixes the list height to the measured rows plus count − 1 dividers. For example, 4 rows of
	 * 80 px with 1 px dividers give 320 + 3 = 323 px.
	 */
	private void resetListViewHeight() {
		// 计算所有子项的高度
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项的宽高
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	
	private void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// No parameters are sent and no page is tracked, so one reply fills the list.
		XUtil.Post(AppConfig.getShopType(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->"+result);
				if(!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					Type type = new TypeToken<GoodsPageEntity>() {}.getType();
					GoodsPageEntity sp = gson.fromJson(result, type);
					if(sp.getResult()==1){
						// Entries are appended in reply order, and the OK message is delayed by
						// one second before the list is shown.
						if(sp.getData()!=null && sp.getData().size()>0){
							for (GoodsPageEntity.Data rs : sp.getData()) {
								Goods.add(rs);
							}
							handler.sendEmptyMessageDelayed(LOAD_DATA_OK,1000);
						}else{
							Toast.makeText(GoodsPage.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(LOAD_DATA_NO);
						}
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "ex ---->"+ex);
				Toast.makeText(GoodsPage.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
				// The NO message is also delayed by one second, like the success path.
				handler.sendEmptyMessageDelayed(LOAD_DATA_NO,1000);
			}
		});
		
	}
	
}
