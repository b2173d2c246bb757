/*
 * Shows one match entry whose fields all arrive as Intent extras packed by start, and lets the
 * current user sign up for it. initView reads those extras back under the same keys, fills the
 * views and compares the stored login id with the entry's userId extra. The join button is hidden
 * when the two ids match. A tap on the join button calls LoadData, which posts the user id and the
 * entry id to AppConfig.getJoinPk(). The server's result code decides between a success toast that
 * also closes the screen and an "already joined" toast.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 约赛详情
 *
 */
@ContentView(R.layout.activity_yue_detail)
public class YueSDetailActivity extends BaseActivity {

	private static final String TAG = YueSDetailActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_yueS_1)
	private TextView mButton;
	
	@ViewInject(R.id.yd_head)
	private RoundImageView head;
	@ViewInject(R.id.yd_title)
	private TextView mTitle;
	
	@ViewInject(R.id.yd_start_time)
	private TextView mStartDate;
	@ViewInject(R.id.yd_end_time)
	private TextView mEndDate;
	@ViewInject(R.id.yd_project)
	private TextView mItem;
	
	@ViewInject(R.id.yd_max)
	private TextView mMax;
	@ViewInject(R.id.yd_charge)
	private TextView mCharge;
	
	@ViewInject(R.id.yd_userName)
	private TextView mUserName;
	@ViewInject(R.id.yd_phone)
	private TextView mPhone;
	
	@ViewInject(R.id.yd_venue)
	private TextView mVenue;
	@ViewInject(R.id.yd_address)
	private TextView mAddress;
	
	/**
	 * Entry id from the "Yid" extra; LoadData sends it under the key "id".
	 */
	private String Yid;
	private String userId;
	/**
	 * The "userId" extra given to start, compared with the logged-in id to decide whether the join
	 * button is shown.
	 */
	private String TuserId;
	
	private SharedPreferencesUtil sharedPreferences;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		
		initView();
	}
	
	/**
	 * Each argument is stored under an extra key of the same name, and initView reads them back by
	 * those exact keys, so renaming a key means changing both places; max is the only int extra.
	 */
	@SuppressWarnings("static-access")
	public static void start(Context context, String Yid, String title, String startDate, String endDate,
			String item, String place, String address, int max, String userName, String userId, String photo,
			String phone, String price) {
		
		Intent intent = new Intent();
		intent.putExtra("Yid", Yid);
		intent.putExtra("title", title);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("item", item);
		intent.putExtra("place", place);
		intent.putExtra("address", address);
		intent.putExtra("max", max);
		intent.putExtra("userName", userName);
		intent.putExtra("userId", userId);
		intent.putExtra("photo", photo);
		intent.putExtra("phone", phone);
		intent.putExtra("price", price);
		intent.setClass(context, YueSDetailActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	@Event(value={R.id.ib_left_top_bar,R.id.tv_yueS_1},type=View.OnClickListener.class)
	private void onClick(View v){
		
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			this.finish();
			break;
		case R.id.tv_yueS_1:
			LoadData();
			break;


		}
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		// The logged-in user's id is kept in SharedPreferences under "user_id" and reused as the
		// "userId" field of the join request.
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		
		Yid = getIntent().getStringExtra("Yid");
		TuserId = getIntent().getStringExtra("userId");
		
		// Hides the join button when the logged-in user is the one passed as userId, so that user
		// cannot sign up for their own entry.
		if (userId.equals(TuserId)) {
			mButton.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(getIntent().getStringExtra("photo"))) {
			ImageLoadPicture imageLoad = new ImageLoadPicture(
					getIntent().getStringExtra("photo"), head);
			imageLoad.getPicture1();
		}
		mTitle.setText(getIntent().getStringExtra("title"));
		
		// Dates arrive with a "T" between the date and time parts, as in ISO-style timestamps;
		// replacing it with a space gives a readable form, and an empty or missing value leaves
		// the layout's text in place.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("startDate"))) {
			mStartDate.setText(getIntent().getStringExtra("startDate").replace("T", " "));
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("endDate"))) {
			mEndDate.setText(getIntent().getStringExtra("endDate").replace("T", " "));
		}
		mItem.setText(getIntent().getStringExtra("item"));
		mAddress.setText(getIntent().getStringExtra("address"));
		
		// Appending "" turns the count into a String; setText(int) would treat the number as a
		// string resource id, and a missing extra shows "0".
		mMax.setText(getIntent().getIntExtra("max", 0)+"");
		mUserName.setText(getIntent().getStringExtra("userName"));
		mPhone.setText(getIntent().getStringExtra("phone"));
		
		mVenue.setText(getIntent().getStringExtra("place"));
		// With no price the charge view keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("price"))) {
			mCharge.setText(getIntent().getStringExtra("price"));
		}
		
	}
	
	/**
	 * 加载数据，报名
	 */
	private void LoadData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("id", Yid);
		
		// The callback runs after the post completes; only the result field of the response JSON
		// is read.
		XUtil.Post(AppConfig.getJoinPk(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->"+ result);
				
				// An empty body is ignored, and malformed JSON is only printed, so in both cases
				// the user sees nothing.
				if (!TextUtils.isEmpty(result)) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						// Result 1 means the sign-up worked: the user gets a toast and the screen
						// closes. Result 0 means the user had already joined, and the screen stays
						// open. Any other code produces no feedback.
						if (json.getInt("result")==1) {
							Toast.makeText(YueSDetailActivity.this, "约赛成功,请在我的比赛里查看约赛记录", Toast.LENGTH_SHORT).show();
							finish();
						}else if (json.getInt("result")==0) {
							Toast.makeText(YueSDetailActivity.this, "当前用户已加入约赛", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}

			// Network failures are only logged; the screen stays open and the button can be tapped
			// again.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->"+ ex);
			}
			
		});
	}
	
}
