/*
 * Shows one competition whose fields all arrive as string intent extras set by start, and offers
 * sign-up and ticket buttons. Two "0"/"1" flags decide which buttons are shown. When a link is
 * given, both buttons open it in a web page with different titles; otherwise they go to the native
 * apply or ticket screen with the id, theme and image. The activity registers itself with
 * WXPayEntryActivity, and PayFinish closes it when that class calls back.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.wxapi.WXPayEntryActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_competition_detail)
public class CompetitionDetailActivity extends BaseActivity implements
		WXPayEntryActivity.WXPayFinish{
	private static final String TAG = CompetitionDetailActivity.class.getSimpleName();

	@ViewInject(R.id.iv_cd_cover)
	private ImageView iv;
	@ViewInject(R.id.cd_title)
	private TextView cd_title;
	@ViewInject(R.id.cd_sponsor)
	private TextView cd_sponsor;
	@ViewInject(R.id.cd_undertake)
	private TextView cd_undertake;
	@ViewInject(R.id.cd_phone)
	private TextView cd_phone;
	@ViewInject(R.id.cd_people)
	private TextView cd_people;
	@ViewInject(R.id.cd_count)
	private TextView cd_count;
	@ViewInject(R.id.cd_address)
	private TextView cd_address;
	@ViewInject(R.id.cd_time)
	private TextView cd_time;
	@ViewInject(R.id.cd_remark)
	private TextView cd_remark;
	@ViewInject(R.id.cd_intro)
	private TextView cd_intro;
	@ViewInject(R.id.ll_button)
	private LinearLayout ll_button;
	@ViewInject(R.id.ll_button1)
	private LinearLayout ll_button1;
	/**
	 * theme, id and imageUri are kept as fields because the button handlers pass them on.
	 */
	private String theme;
	private String id;
	private String imageUri;
	private String isApply;
	private String isTicket;
	/**
	 * Optional external page; when empty, the native apply and ticket screens are used.
	 */
	private String mLink;


	@Override
	public void PayFinish() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Registered before initView so the callback is in place from the start.
		WXPayEntryActivity.setPayFinish(this);
		initView();
	}

	/**
	 * Each argument goes under a fixed extra key; initView reads the same keys, so a renamed key
	 * on one side leaves that field null.
	 */
	public static void start(Context context, String imageUri, String theme,
			String sponsor, String undertake, String linkMan,
			String linkPhone, String total, String place, String time,
			String remark, String intro, String id, String isApply,
			String isTicket, String link) {
		Intent intent = new Intent();
		intent.putExtra("imageUri", imageUri);
		intent.putExtra("theme", theme);
		intent.putExtra("sponsor", sponsor);
		intent.putExtra("undertake", undertake);
		intent.putExtra("linkMan", linkMan);
		intent.putExtra("linkPhone", linkPhone);
		intent.putExtra("total", total);
		intent.putExtra("place", place);
		intent.putExtra("time", time);
		intent.putExtra("remark", remark);
		intent.putExtra("intro", intro);
		intent.putExtra("id", id);
		intent.putExtra("isApply", isApply);
		intent.putExtra("isTicket", isTicket);
		intent.putExtra("link", link);
		intent.setClass(context, CompetitionDetailActivity.class);
		context.startActivity(intent);
	}

	private void initView() {
		id = getIntent().getStringExtra("id");
		imageUri = getIntent().getStringExtra("imageUri");
		theme = getIntent().getStringExtra("theme");
		String sponsor = getIntent().getStringExtra("sponsor");
		String undertake = getIntent().getStringExtra("undertake");
		String linkMan = getIntent().getStringExtra("linkMan");
		String linkPhone = getIntent().getStringExtra("linkPhone");
		String total = getIntent().getStringExtra("total");
		String place = getIntent().getStringExtra("place");
		String time = getIntent().getStringExtra("time");
		String remark = getIntent().getStringExtra("remark");
		String intro = getIntent().getStringExtra("intro");
		isApply = getIntent().getStringExtra("isApply");
		isTicket = getIntent().getStringExtra("isTicket");
		mLink = getIntent().getStringExtra("link");
		Log.i(TAG, "link:" + mLink);
		// Builds the cover URL as the preview base plus "/600_320/" plus the name, e.g. "a.jpg"
		// becomes base + "/600_320/a.jpg".
		ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig
				.getPreviewPage1() + "/600_320/" + imageUri, iv);
		imageLoad.getPicture2();
		cd_title.setText(theme);
		cd_sponsor.setText("主办方 : " + sponsor);
		cd_undertake.setText("承办方 : " + undertake);
		cd_people.setText("联系人 : " + linkMan);
		cd_phone.setText("联系人电话 : " + linkPhone);
		cd_count.setText("报名人数 : " + total);
		cd_address.setText("活动地点 : " + place);
		cd_time.setText("举办时间 : " + time);
		// Remark and intro are rendered as HTML, unlike the other fields, which are shown as plain
		// text after a label.
		cd_remark.setText(Html.fromHtml(remark));
		cd_intro.setText(Html.fromHtml(intro));
		// isTicket and isApply must be present, since equals is called on them; any value other
		// than "0" or "1" leaves the button as the layout set it.
		if (isTicket.equals("0")) {
			if (ll_button1.getVisibility() == View.VISIBLE) {
				ll_button1.setVisibility(View.GONE);
			}
		} else if (isTicket.equals("1")) {
			if (ll_button1.getVisibility() == View.GONE) {
				ll_button1.setVisibility(View.VISIBLE);
			}
		}
		if (isApply.equals("0")) {
			if (ll_button.getVisibility() == View.VISIBLE) {
				ll_button.setVisibility(View.GONE);
			}
		} else if (isApply.equals("1")) {
			if (ll_button.getVisibility() == View.GONE) {
				ll_button.setVisibility(View.VISIBLE);
			}
		}
	}

	@Event(value = { R.id.ll_button1, R.id.ll_button, R.id.ib_left_top_bar }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_button1:
			// The same mLink serves both buttons; only the web page title tells them apart.
			if(TextUtils.isEmpty(mLink)){
				TicketActivity.start(this, id, theme, imageUri);
			}else{
				WebActivity.start(this, null, "赛事购票", mLink);
			}
			break;
		case R.id.ll_button:
			// Without a link, ApplyActivity gets the same id, theme and image that this screen
			// received.
			if(TextUtils.isEmpty(mLink)){
				ApplyActivity.start(this, id, theme, imageUri);
			}else{
				WebActivity.start(this, null, "赛事报名", mLink);
			}
			break;
		case R.id.ib_left_top_bar:
			finish();
			break;
		}
	}
}
