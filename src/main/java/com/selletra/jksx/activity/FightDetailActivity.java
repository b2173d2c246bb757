/*
 * Shows one match entry built only from values the caller put in the launching intent; no request
 * is made. initView reads the current user id from shared preferences and compares it with the
 * entry's owner id. The button is hidden on the user's own entry; otherwise it opens the owner's
 * profile.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.view.RoundImageView;
import com.netease.nim.demo.contact.activity.UserProfileActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fight_detail)
public class FightDetailActivity extends BaseActivity {
	private static final String TAG = FightDetailActivity.class.getSimpleName();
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
	@ViewInject(R.id.yd_address)
	private TextView mAddress;
	@ViewInject(R.id.yd_max)
	private TextView mMax;
	@ViewInject(R.id.yd_userName)
	private TextView mUserName;
	@ViewInject(R.id.yd_phone)
	private TextView mPhone;
	@ViewInject(R.id.yd_venue)
	private TextView mVenue;
	@ViewInject(R.id.yd_charge)
	private TextView mCharge;
	@ViewInject(R.id.tv_yueS_1)
	private TextView mButton;
	private SharedPreferencesUtil sharedPreferences;
	private String userId;
	private String ownerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	/**
	 * Each argument becomes an extra of the same name. userId here is the entry owner's id, not
	 * the viewer's, and initView reads it back as ownerId.
	 */
	public static void start(Context context, String id, String title,
			String userName, String item, String startDate, String endDate,
			String place, String address, String phone, String price,
			String userId, int max) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("userName", userName);
		intent.putExtra("item", item);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("place", place);
		intent.putExtra("address", address);
		intent.putExtra("phone", phone);
		intent.putExtra("price", price);
		intent.putExtra("userId", userId);
		intent.putExtra("max", max);
		intent.setClass(context, FightDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.ib_left_top_bar,
			R.id.tv_yueS_1 })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_yueS_1:
			// Only the owner id is passed; the other three arguments are null.
			UserProfileActivity.start(FightDetailActivity.this, ownerId,null, null, null);
			break;
		case R.id.ib_left_top_bar:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		ownerId = getIntent().getStringExtra("userId");
		if (userId.equals(ownerId)) {
			mButton.setVisibility(View.GONE);
		}
		// The avatar is loaded only when the intent carries a non-empty "photo" extra; otherwise
		// the layout's own image stays.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("photo"))) {
			ImageLoadPicture imageLoad = new ImageLoadPicture(getIntent()
					.getStringExtra("photo"), head);
			imageLoad.getPicture1();
		}
		mTitle.setText(getIntent().getStringExtra("title"));
		// Every "T" is replaced, not only the first, so a value written as dayThh:mm shows as "day
		// hh:mm"; a missing or empty extra leaves the layout's text.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("startDate"))) {
			String time = getIntent().getStringExtra("startDate").replace("T",
					" ");
			mStartDate.setText(time);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("endDate"))) {
			String time1 = getIntent().getStringExtra("endDate").replace("T",
					" ");
			mEndDate.setText(time1);
		}
		mItem.setText(getIntent().getStringExtra("item"));
		mAddress.setText(getIntent().getStringExtra("address"));
		// Appending "" turns the int into a String; setText given a bare int would read it as a
		// string resource id. When the extra is missing, 0 is shown.
		mMax.setText(getIntent().getIntExtra("max", 0) + "");
		mUserName.setText(getIntent().getStringExtra("userName"));
		mPhone.setText(getIntent().getStringExtra("phone"));
		mVenue.setText(getIntent().getStringExtra("place"));
		// Without a price, the layout's default text is kept.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("price"))) {
			mCharge.setText(getIntent().getStringExtra("price"));
		}
	}
}
