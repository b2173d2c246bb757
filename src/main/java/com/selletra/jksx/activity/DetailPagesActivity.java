/*
 * Shows one venue's details, fetched by the venue id passed in the launching intent. On creation
 * the views are injected and a pull-down listener is registered. Half a second later a refresh is
 * started from code, and the library reports it to that listener, which loads data only when a
 * mobile or Wi-Fi connection exists. A successful load fills the text views and keeps latitude,
 * longitude and address for the map screen. It also builds a bundle of image URIs, name and
 * address for the match screen and an image carousel. Each load outcome posts a message to the
 * handler, which stops the refresh indicator.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.DetailPage;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.NetWorkUtils;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.Advertisements;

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
 * 场馆详情界面
 *
 */
@ContentView(R.layout.activity_detail_pages)
public class DetailPagesActivity extends BaseActivity {
	private static final String TAG = DetailPagesActivity.class.getSimpleName();
	/**
	 * The handler below treats both codes the same way; they only record whether the load produced
	 * details.
	 */
	private static final int FITNESS_DATA_OK = 1;
	private static final int FITNESS_DATA_NO = 2;
	private ConnectivityManager manager;
	@ViewInject(R.id.scrollView_detail_data)
	private PullToRefreshScrollView pullToRefreshScrollView;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.region)
	private TextView region;
	@ViewInject(R.id.chargingStandard)
	private TextView chargingStandard;
	@ViewInject(R.id.contactPhone)
	private TextView contactPhone;
	@ViewInject(R.id.openDate)
	private TextView openDate;
	@ViewInject(R.id.llAdvertiseBoard)
	private LinearLayout llAdvertiseBoard;
	@ViewInject(R.id.rl_map)
	private RelativeLayout rlMap;
	@ViewInject(R.id.txt_yuesai)
	private TextView txt_YueS;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rlPhone;
	/**
	 * These fields and bundle stay null until a load succeeds, since only LoadData assigns them;
	 * clicks on map or match before then pass those nulls on.
	 */
	private String id;// 场馆Id
	private String Lat;// 纬度
	private String Lng;// 经度
	private String regions;// 地址;
	private List<String> ImageUri = new ArrayList<String>();
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	/**
	 * Passes the venue id as the "id" extra that initView reads; SINGLE_TOP reuses an instance
	 * already at the top of the task instead of stacking another.
	 */
	public static void start(Context context, String id) {
		Intent intent = new Intent();
		intent.setClass(context, DetailPagesActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	private void initView() {

		id = getIntent().getStringExtra("id");
		Log.i(TAG, "id_-->" + id);
		// Kept in a field because each pull-down checks connectivity through it before sending any
		// request.
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 下拉刷新监听事件
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (NetWorkUtils.isMobileOrWifiConnected(manager)) {
							LoadData();
						} else {
							Toast.makeText(DetailPagesActivity.this, "网络繁忙，请稍后再试！",
									Toast.LENGTH_LONG).show();
							// No request is sent on this path, so nothing will post to the
							// handler, and the indicator has to be stopped here.
							pullToRefreshScrollView.onRefreshComplete();
						}
					}

					// Empty: the only mode this class sets is pulling from the start.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		refresh();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FITNESS_DATA_OK:
				pullToRefreshScrollView.onRefreshComplete();

				break;
			case FITNESS_DATA_NO:
				pullToRefreshScrollView.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * After 500 ms, setRefreshing shows the indicator and triggers onPullDownToRefresh, which
	 * performs the first load.
	 */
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

	@Event(type = View.OnClickListener.class, value = { R.id.ib_left_top_bar,
			R.id.txt_yuesai, R.id.rl_map, R.id.rl_phone })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		case R.id.txt_yuesai:
			VenueYueSActivity.start(this, bundle);
			break;
		case R.id.rl_map:
			MapActivity.start(this, Lat, Lng, regions);
			break;
		case R.id.rl_phone:
			// The label's text doubles as state: LoadData writes the placeholder string when no
			// phone is known, and this comparison must match that exact string to skip dialling.
			String phoneNumber = contactPhone.getText().toString();
			if (!phoneNumber.equals("暂无信息")) {
				dialPhoneNumber(phoneNumber);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_DIAL only opens a dialer with the number filled in. resolveActivity returns null when
	 * no app handles tel: URIs, and startActivity is skipped then, since it would otherwise throw.
	 */
	public void dialPhoneNumber(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	// 加载数据
	private void LoadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The venue id is the only request parameter.
		map.put("id", id);
		XUtil.Post(AppConfig.getDetailPages(), map, new MyCallBack<String>() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {

					Gson gson = new Gson();
					Type type = new TypeToken<DetailPage>() {
					}.getType();
					// A body is parsed only when it is non-empty, and the screen is updated only
					// when the result flag is 1 and the entity is non-null; every other case sends
					// the NO code.
					DetailPage mgs = gson.fromJson(result, type);
					if (mgs.getResult() == 1) {
						// 非空判断
						if (mgs.getEntity() != null) {
							name.setText(mgs.getEntity().getName());
							region.setText(mgs.getEntity().getRegion());
							regions = mgs.getEntity().getRegion();
							if (!TextUtils.isEmpty(mgs.getEntity()
									.getChargingStandard())) {
								chargingStandard.setText(mgs.getEntity()
										.getChargingStandard());
							} else {
								// A missing charge is shown as 0, while a missing phone or opening
								// date gets the placeholder string instead.
								chargingStandard.setText("0");
							}
							if (!TextUtils.isEmpty(mgs.getEntity()
									.getContactPhone())) {
								contactPhone.setText(mgs.getEntity()
										.getContactPhone());
							} else {
								contactPhone.setText("暂无信息");

							}
							if (!TextUtils.isEmpty(mgs.getEntity()
									.getOpenDate())) {
								openDate.setText(mgs.getEntity().getOpenDate());
							} else {
								openDate.setText("暂无信息");
							}
							Lat = mgs.getEntity().getLat();
							Lng = mgs.getEntity().getLng();
							handler.sendEmptyMessage(FITNESS_DATA_OK);
							// Cleared first so that a repeat pull-down replaces the previous image
							// list instead of appending to it. Each URL is the preview base, then
							// "/600_260/", then the file path: a fileUrl of "a.jpg" gives base +
							// "/600_260/a.jpg".
							ImageUri.clear();
							for (DetailPage.Images rs : mgs.getImages()) {
								ImageUri.add(AppConfig.getPreviewPage1()
										+ "/600_260/" + rs.getFileUrl());
							}
							// A new bundle is made on each successful load, so the match screen
							// gets whatever the latest load stored.
							bundle = new Bundle();
							bundle.putStringArrayList("imageUri",
									(ArrayList<String>) ImageUri);
							bundle.putString("name", mgs.getEntity().getName());
							bundle.putString("address", mgs.getEntity()
									.getRegion());
							initViews(ImageUri);
						} else {
							handler.sendEmptyMessage(FITNESS_DATA_NO);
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
				Log.i(TAG, "onError ---->" + ex);
				Toast.makeText(DetailPagesActivity.this, "网络繁忙，请稍后再试！",
						Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(FITNESS_DATA_NO);

			}

		});
	}

	/**
	 * Builds a new carousel from the given URIs each time a load succeeds.
	 */
	private void initViews(List<String> uri) {
		LayoutInflater inflaters = LayoutInflater.from(this);
		Advertisements mAdvertiseUtil = new Advertisements(this, true,
				inflaters, 2000, 2);
		// The board shows only the latest load's carousel.
		llAdvertiseBoard.removeAllViews();
		llAdvertiseBoard.addView(mAdvertiseUtil.initView(uri));
	}
}
