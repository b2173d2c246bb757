/*
 * Shows a pull-to-refresh list of venues filtered by three spinners and by the current location,
 * with a horizontal strip of popular venues above it. onActivityCreated starts location updates,
 * builds the list and its refresh listener, and fills the spinners. After that, pull-down, pull-up
 * and spinner picks all load pages through LoadData. LoadData posts the page number, location and
 * filters, appends the rows to the list the adapter shares, and sends a message to the handler,
 * which updates the pull mode, list height and progress dialog. The location listener and the city
 * picker result both overwrite locations, which the next load and the search screen read.
 */
package com.selletra.jksx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.CityActivity;
import com.selletra.jksx.activity.DetailPagesActivity;
import com.selletra.jksx.activity.SearchActivity;
import com.selletra.jksx.adapter.VenueAdapter;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.bean.PopularVenues;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class VenueFragment extends Fragment{
	
	// Handler message code for a province outside the supported one; it shares the handler's
	// switch with LOAD_DATA_OK and LOAD_DATA_NO, so the three values must stay distinct.
	private static final int DATA_PROVINCE = 3;

	private Animation animation;
	
	private static final String TAG = VenueFragment.class.getSimpleName();
	/** 选择城市请求码*/
	private static final int REQUEST_CITY = 1;
	
	// These view fields are filled by the x.view().inject call in onCreateView and are null before
	// it runs.
	@ViewInject(R.id.sp_exercise)
	private Spinner mSpExercise;
	@ViewInject(R.id.sp_venues)
	private Spinner mSpVenues;
	@ViewInject(R.id.sp_distance)
	private Spinner mSpDistance;
	
	@ViewInject(R.id.lv_venue)
	private ListView listView;
	@ViewInject(R.id.tv_city)
	private TextView mCity;
	
	@ViewInject(R.id.id_gallery)
	private LinearLayout mGallery;
	
	@ViewInject(R.id.rl_city)
    private RelativeLayout mCityBut;
	
	@ViewInject(R.id.search)
	private ImageView search;
	
	// Holds the list; resetListViewHeight sizes the list to its full content so the whole list
	// scrolls within this view.
	@ViewInject(R.id.scrollView_venue)
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	private SharedPreferencesUtil sharedPreferences;
	
	private ArrayAdapter<String> mAdExercise;
	private ArrayAdapter<String> mAdVenues;
	private ArrayAdapter<String> mAdDistance;
	
	private VenueAdapter adapter;
	
	// Last page requested. LoadData increments it before sending, so 0 means the next load fetches
	// page 1 and clears the list.
	private Integer curPage = 0;
	
	// Page total from the last non-empty response; the handler compares curPage with it to decide
	// whether pull-up stays enabled.
	private Integer pageCount = 0;
	
	// The same list instance is handed to VenueAdapter in initView, so LoadData's clear and add
	// change the adapter's rows once notifyDataSetChanged runs.
	private List<Multifunction.Data> multifunction = new ArrayList<Multifunction.Data>();
	
	private static final int LOAD_DATA_OK = 1;
	private static final int LOAD_DATA_NO = 2;

	// Replaced in initView by the stored region and later by the city picker result.
	private String region = "610100";
	// Longitude,latitude text sent as the location parameter; kept until the location listener or
	// the city picker replaces it.
	private String locations = "108.952055,34.347674";
	
	private String mExercise = "";  		//运动分类
	private String mVenues = "";			//场馆分类
	// Distance in meters as text; the default equals the value used for the widest distance
	// option.
	private String mDistance = "30000";	//距离
	
	private ProgressDialog progressDialog;
	
	private List<String> VenuesList = new ArrayList<String>();
	private List<String> ExerciseList = new ArrayList<String>();
	private List<String> DistanceList = new ArrayList<String>();
	
	// Entries for the header strip. Pull-down only calls initHeaderData while this list is empty,
	// so after one successful fetch no more header requests are made.
	private List<PopularVenues.Data> mData = new ArrayList<PopularVenues.Data>();
	
	private LocationClient mLocationClient;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_venue, container, false);
		x.view().inject(this, view);
		// Turns off Umeng's automatic activity timing so the page start and end calls in onResume
		// and onPause time this fragment instead.
		MobclickAgent.openActivityDurationTrack(false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initView creates progressDialog, which the spinner listeners attached
		// in InitSpiner show on every selection.
		initLocation();
		initView();
		InitSpiner();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VenueFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		pullToRefreshScrollView.setFocusableInTouchMode(true);
		MobclickAgent.onPageStart("VenueFragment");
	}

	// Fetches popular venues with no parameters, appends them to mData and builds the header on
	// the UI thread; when result is not 1 nothing changes, so a later pull-down tries again.
	private void initHeaderData() {
		Log.i(TAG,"mData1:" + mData.size());
		Map<String,Object> map = new HashMap<String,Object>();
		XUtil.Post(AppConfig.getPopularVenues(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result:"+result);
				Gson gson = new Gson();
				Type type = new TypeToken<PopularVenues>() {}.getType();
				PopularVenues data = gson.fromJson(result, type);
				if(data.getResult() == 1){
						for(PopularVenues.Data da : data.getData()){
							mData.add(da);
						}
						Log.i(TAG,"mData:" + mData.size());
						// The header views are added to the gallery, so the build goes through
						// runOnUiThread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initVenueHeader();
							}
						});
					
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}
	
	// Adds one inflated card per mData entry to the gallery without removing existing children, so
	// a second call would add the cards again.
	private void initVenueHeader() {
		if(mData.size() > 0 && mData != null){
			for(int i = 0;i < mData.size();i++){
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.venue_item, mGallery,false);
				TextView txt = (TextView) view.findViewById(R.id.venue_name);
				txt.setText(mData.get(i).getTitle());
				TextView address = (TextView) view.findViewById(R.id.venue_address);
				address.setText(mData.get(i).getAddress());
				ImageView img = (ImageView) view.findViewById(R.id.venue_image);
				// The image URL is the preview base, a fixed size segment and the entry's image
				// name, e.g. base + "/250_150/" + "a.jpg".
				ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/250_150/"+mData.get(i).getImage(), img);
				imageLoad.getPicture2();
				
				// Copied to a final local so each click listener opens the detail page for its own
				// card's entry.
				final int index = i;
				TextView yueSai = (TextView) view.findViewById(R.id.venue_yuesai);
				yueSai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DetailPagesActivity.start(getActivity(), mData.get(index).getId());
					}
				});
				mGallery.addView(view);
			}
		}
	}

	// getData must run first because the adapters wrap these lists directly. Each listener gets 1,
	// 2 or 3, which onItemSelected uses to choose the filter to update.
	private void InitSpiner() {
		getData();
		getAdapter(mAdExercise,ExerciseList,mSpExercise);
		getAdapter(mAdVenues,VenuesList,mSpVenues);
		getAdapter(mAdDistance,DistanceList,mSpDistance);
		
		mSpExercise.setSelection(0, true);
		mSpVenues.setSelection(0, true);
		mSpDistance.setSelection(0, true);
		
		mSpExercise.setOnItemSelectedListener(new onSpinnerListener(1));
		mSpVenues.setOnItemSelectedListener(new onSpinnerListener(2));
		mSpDistance.setOnItemSelectedListener(new onSpinnerListener(3));
	}
	
	
	
	// One listener type serves all three spinners: mWhichSpinner picks which filter field a
	// selection rewrites, then the list reloads from page 1 with all current filters.
	private class onSpinnerListener implements AdapterView.OnItemSelectedListener{

		private int mWhichSpinner;

		public onSpinnerListener(int whichSpinner) {
			this.mWhichSpinner = whichSpinner;
		}

		/**
		 * Leaves mWhichSpinner at 0, which matches no branch, so a selection through this listener
		 * only reloads the list.
		 */
		public onSpinnerListener(){}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The handler dismisses it once LoadData reports back.
			progressDialog.show();
			if(mWhichSpinner == 1){
				//运动分类
				mExercise = ExerciseList.get(position);
				// The exercise label is sent as shown, except the placeholder first entry, which
				// becomes an empty string, meaning no exercise filter.
				if(mExercise.equals("运动分类")){
					mExercise = "";
				}
			}
			if(mWhichSpinner == 2){
				// These labels must match the entries added in getData exactly. A label with no
				// branch here is sent to the server as the label text itself.
				mVenues = VenuesList.get(position);
				if(mVenues.equals("场馆分类")){
					mVenues = "";
				}else if(mVenues.equals("体育馆")){
					mVenues = "space_type_A01";
				}else if(mVenues.equals("健身会所")){
					mVenues = "space_type_A12";
				}else if(mVenues.equals("游泳场地")){
					mVenues = "space_type_A07";
				}else if(mVenues.equals("笼式足球")){
					mVenues = "space_type_A05";
				}else if(mVenues.equals("全民健身活动中心")){
					mVenues = "space_type_A02";
				}else if(mVenues.equals("标准体育场")){
					mVenues = "space_type_A03";
				}else if(mVenues.equals("非标准体育场")){
					mVenues = "space_type_A04";
				}else if(mVenues.equals("多功能运动场")){
					mVenues = "space_type_A06";
				}else if(mVenues.equals("社区健身工程")){
					mVenues = "space_type_A09";
				}else if(mVenues.equals("乡镇健身工程")){
					mVenues = "space_type_A10";
				}else if(mVenues.equals("村级健身工程")){
					mVenues = "space_type_A11";
				}
			}
			if(mWhichSpinner == 3){
				//距离
				String lengths = DistanceList.get(position);
				// Labels map to meters as text, e.g. "3公里" gives "3000". The placeholder and the
				// last, open-ended option both give 30000, and a label with no branch keeps the
				// previous value.
				if(lengths.equals("距离")){
					mDistance = "30000";
				}else if(lengths.equals("500米")){
					mDistance = "500";
				}else if(lengths.equals("1公里")){
					mDistance = "1000";
				}else if(lengths.equals("3公里")){
					mDistance = "3000";
				}else if(lengths.equals("5公里")){
					mDistance = "5000";
				}else if(lengths.equals("5公里以上")){
					mDistance = "30000";
				}
			}
			// Reset to 0 so LoadData requests page 1 and clears the old rows, the same as a
			// pull-down.
			curPage = 0;
			LoadData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	
	// Wraps the given list in an adapter using the app's item and dropdown layouts and sets it on
	// the spinner.
	private void getAdapter(ArrayAdapter<String> adapter,List<String> list,Spinner sp){
		adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item_layout,list);
		adapter.setDropDownViewResource(R.layout.myspinner_dropdown);
		sp.setAdapter(adapter);
	}
	
	// The touch listener returns false, so the spinner still handles the touch itself.
	private void getAnimation(final Spinner sp){
		sp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}


	// Fills the three label lists. The first entry of each is a placeholder that onItemSelected
	// maps to no filter or to the default distance, and every entry must keep the exact text those
	// comparisons use. A second call would append duplicates.
	private void getData() {
		ExerciseList.add("运动分类");
		ExerciseList.add("篮球");
		ExerciseList.add("足球");
		ExerciseList.add("网球");
		ExerciseList.add("羽毛球");
		ExerciseList.add("乒乓球");
		ExerciseList.add("排球");
		ExerciseList.add("毽球");
		ExerciseList.add("台球");
		ExerciseList.add("游泳");
		ExerciseList.add("广场舞");
		ExerciseList.add("太极");
		ExerciseList.add("其他");
		
		
		VenuesList.add("场馆分类");
		VenuesList.add("体育馆");
		VenuesList.add("游泳场地");
		VenuesList.add("健身会所");
		VenuesList.add("笼式足球");
		VenuesList.add("全民健身活动中心");
		VenuesList.add("标准体育场");
		VenuesList.add("非标准体育场");
		VenuesList.add("多功能运动场");
		VenuesList.add("社区健身工程");
		VenuesList.add("乡镇健身工程");
		VenuesList.add("村级健身工程");

		DistanceList.add("距离");
		DistanceList.add("500米");
		DistanceList.add("1公里");
		DistanceList.add("3公里");
		DistanceList.add("5公里");
		DistanceList.add("5公里以上");
	}
	
	// Starts location while the fragment is shown and stops it while hidden, so each time the
	// fragment is shown again it reads the position and city anew.
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			mLocationClient.start();
		}else{
			mLocationClient.stop();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
	}
	
	// Sets the client to bd09ll coordinates with address details, so the callback can read the
	// city and province, then starts it.
	private void initLocation() {
		mLocationClient = new LocationClient(getActivity().getApplicationContext());//声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setOpenGps(true);//设置是否打开gps进行定位
		option.setScanSpan(0);//设置扫描间隔
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Builds the "longitude,latitude" text that LoadData and the search screen send.
				StringBuffer sb = new StringBuffer(256);
			    sb.append(location.getLongitude());
			    sb.append("," + location.getLatitude());
			    
			    // When both coordinates print as Double.MIN_VALUE the fix counts as missing and
			    // the default coordinates are used.
			    if(sb.toString().equals("4.9E-324,4.9E-324")){
			    	locations = "108.952055,34.347674";
			    }else{
			    	locations = sb.toString();
			    }
			    if(!TextUtils.isEmpty(location.getCity())){			    	
			    	mCity.setText(location.getCity());
			    }else{
			    	mCity.setText("未知");
			    }
			    // A non-empty province other than the one compared posts DATA_PROVINCE, which
			    // shows a toast through the handler; the reported coordinates are still kept in
			    // locations for loading.
			    if(!TextUtils.isEmpty(location.getProvince()) && !location.getProvince().equals("陕西省")){
			    	handler.sendEmptyMessage(DATA_PROVINCE);
			    }
			    if(TextUtils.isEmpty(sb.append(location.getLongitude())) && TextUtils.isEmpty(sb.append(location.getLatitude()))){
			    	Toast.makeText(getActivity(), "位置定位失败！网络连接超时", Toast.LENGTH_SHORT).show();
			    }
			}
		});
		mLocationClient.start();
	}
	
	// Creates the dialog and adapter before any load can use them, reads the stored region and
	// schedules the first refresh.
	private void initView() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		
		sharedPreferences = new SharedPreferencesUtil(getActivity());
		sharedPreferences.getString("city");
		region = sharedPreferences.getString("region");
		
		adapter = new VenueAdapter(getActivity(), multifunction, R.layout.multifunction_item);
		listView.setAdapter(adapter);
		
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down restarts at page 1 and also fetches the header strip while it is still
				// empty.
				curPage = 0;
				LoadData();
				if(mData.size() == 0){
					initHeaderData();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up requests curPage + 1 and appends to the current rows; it is only
				// possible while the handler leaves the mode at BOTH.
				LoadData();
			}
		});
		refresh();
	}
	
	// Sums each row's measured height plus the dividers between rows and sets that as the list
	// height, because the list sits inside a scroll view. Example: three rows of 120 px with a 2
	// px divider give 360 + 2*2 = 364.
	private void resetListViewHeight() {
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes an unspecified spec on both axes, so each row reports its
			// natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	// Allows only pull-down at first, then after 500 ms sets the view to refreshing, which
	// triggers onPullDownToRefresh and so the first load.
	private void refresh() {
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置可以下拉
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshing();// 设置刷新
			}
		}, 500);
	}
	
	// curPage moves forward before the request and is not rolled back on failure; page 1 clears
	// the shared list first. Example: after a pull-down loads page 1, a pull-up sends page 2 with
	// the same location and filters.
	private void LoadData() {
		curPage++;
		if (curPage == 1) {
			multifunction.clear();
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("page", curPage);  
		map.put("location", locations);
		map.put("type", mVenues);
		map.put("item", mExercise);
		map.put("length", mDistance);
		map.put("hobby", "");
		map.put("environment", "");
		Log.i(TAG, "curPage:" + curPage);
		Log.i(TAG, "locations:" + locations);
		Log.i(TAG, "mVenues:" + mVenues);
		Log.i(TAG, "mExercise:" + mExercise);
		Log.i(TAG, "mDistance:" + mDistance);
		XUtil.Post(AppConfig.getfitnessPage(), map,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "result ---->"+result);
						// An empty response sends no message, so the refresh indicator and the
						// progress dialog stay as they are.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							Type type = new TypeToken<Multifunction>() {}.getType();
							Multifunction mgs = gson.fromJson(result, type);

							if (mgs.getResult() == 1) {
								if (mgs.getData() != null
										&& mgs.getData().size() > 0) {
									// pageCount changes only when a page has rows.
									pageCount = mgs.getPageCount();
									for (Multifunction.Data rs : mgs.getData()) {
										multifunction.add(rs);
									}
									handler.sendEmptyMessage(LOAD_DATA_OK);
								} else {
									// An empty page ends the refresh, shows the list as it now is
									// and leaves the pull mode as it was.
									handler.sendEmptyMessage(LOAD_DATA_NO);
								}
							} else {
								handler.sendEmptyMessage(LOAD_DATA_NO);
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						Log.i(TAG, "onError ---->"+ex);
						handler.sendEmptyMessage(LOAD_DATA_NO);
					}
				});
	}
	
	// Wired by the xUtils @Event annotation through the inject call in onCreateView. Search passes
	// the current locations text, and the city row opens the picker, whose result arrives in
	// onActivityResult.
	@Event(value = { R.id.search, R.id.rl_city },type = View.OnClickListener.class)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			SearchActivity.start(getActivity(), locations);
			break;
		case R.id.rl_city:
			startActivityForResult(new Intent(getActivity(), CityActivity.class), REQUEST_CITY);
			break;
		default:
			break;
		}
	}
	
	// Bound to the looper of the thread that constructs the fragment, so network callbacks can
	// hand their results to that thread through messages.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OK:
				// Page 1 enables pull-up, and reaching pageCount turns it off again. Example: with
				// pageCount 3, pages 1 and 2 leave the mode at BOTH, and page 3 sets
				// PULL_FROM_START.
				if (curPage == 1) {
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (curPage >= pageCount) {
					pullToRefreshScrollView.onRefreshComplete();
				    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				// Runs after the notify so the new height includes the added rows.
				resetListViewHeight();
				progressDialog.dismiss();
				break;
			case LOAD_DATA_NO:
				adapter.notifyDataSetChanged();
				pullToRefreshScrollView.onRefreshComplete();
				progressDialog.dismiss();
				break;
			case DATA_PROVINCE:
				Toast.makeText(getActivity(), "您所在的城市暂未开通!", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. The chosen city replaces the label, region and locations
		// but does not reload; the next pull-down or filter change uses the new location.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CITY:
				mCity.setText(data.getStringExtra("name"));
				region = data.getStringExtra("region");
				locations = data.getStringExtra("locations");
				break;

			default:
				break;
			}
		}
	}
}
