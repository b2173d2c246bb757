/*
 * Builds the home screen: after inflating the layout and binding fields and click handlers through
 * xUtils injection, it sends four independent POST requests whose callbacks fill the tile images
 * and captions, the top banner, the avatar and unread badge, and the step count. The tile response
 * can also carry '#'-separated notice text, which mHandler cycles through tv_notice every three
 * seconds by re-posting its own message. userId is read from shared preferences in initView and
 * sent with the profile and step requests. Showing the fragment again after it was hidden repeats
 * the profile and step requests, and a RESULT_OK return from the message screen repeats the
 * profile request.
 */
package com.selletra.jksx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.CoachPageActivity;
import com.selletra.jksx.activity.CompetitionActivity;
import com.selletra.jksx.activity.FitnessDataActivity;
import com.selletra.jksx.activity.MyMessageActivity;
import com.selletra.jksx.activity.PersonalDataAcitivity;
import com.selletra.jksx.activity.RankActivity;
import com.selletra.jksx.activity.RunningRecordActivity;
import com.selletra.jksx.activity.SearchActivity;
import com.selletra.jksx.activity.StartRunningActivity;
import com.selletra.jksx.activity.WebActivity1;
import com.selletra.jksx.bean.Advertisementsbean;
import com.selletra.jksx.bean.HomeImageTo;
import com.selletra.jksx.bean.User;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.fragment.SpecialistFragment.SpecialistAllActivity;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.Advertisements;
import com.selletra.jksx.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	/** 头像 */
	@ViewInject(R.id.home_head)
	private RoundImageView mhead;

	/** 消息 */
	@ViewInject(R.id.home_message)
	private ImageView mMessage;

	/** 搜索 */
	@ViewInject(R.id.home_search)
	private LinearLayout home_search;

	/** 顶部广告 */
	@ViewInject(R.id.home_llAdvertiseBoard)
	private LinearLayout llAdvertiseBoard;

	/** 签到 */
	@ViewInject(R.id.rl_qd)
	private RelativeLayout rl_qd;

	/** 运动 */
	@ViewInject(R.id.rl_ys)
	private RelativeLayout rl_ys;

	/** 排名 */
	@ViewInject(R.id.rl_pm)
	private RelativeLayout rl_pm;

	/** 开始 */
	@ViewInject(R.id.rl_ks)
	private RelativeLayout rl_ks;

	/** 建议 */
	@ViewInject(R.id.ll_jy)
	private LinearLayout ll_jy;

	/** 消息数 */
	@ViewInject(R.id.home_num)
	private TextView MeNum;

	/** 公告 */
	@ViewInject(R.id.tv_notice)
	private TextSwitcher tv_notice;
	/** 全民健身播报 */
	@ViewInject(R.id.rl_bobao)
	private RelativeLayout rl_bobao;

	/**
	 * Shows the larger of the two step counts returned by upLoadStepNum, in the Impact typeface
	 * that initView loads from assets.
	 */
	@ViewInject(R.id.home_step_num)
	private TextView mHomeStepNum;

	/**
	 * The four tile images and their captions tv_fitness, tv_nutrition, tv_coach and
	 * tv_competition keep their layout content until upLoadImage finds an entry with a matching
	 * title and a non-empty image or intro.
	 */
	@ViewInject(R.id.iv_fitness)
	private ImageView iv_fitness;
	@ViewInject(R.id.iv_nutrition)
	private ImageView iv_nutrition;
	@ViewInject(R.id.iv_coach)
	private ImageView iv_coach;
	@ViewInject(R.id.iv_competition)
	private ImageView iv_competition;
	@ViewInject(R.id.tv_fitness)
	private TextView tv_fitness;
	@ViewInject(R.id.tv_nutrition)
	private TextView tv_nutrition;
	@ViewInject(R.id.tv_coach)
	private TextView tv_coach;
	@ViewInject(R.id.tv_competition)
	private TextView tv_competition;
	/**
	 * These three images and tv_move, tv_eat and tv_laugh are filled the same way as the four
	 * tiles above.
	 */
	@ViewInject(R.id.iv_move)
	private ImageView iv_move;
	@ViewInject(R.id.iv_eat)
	private ImageView iv_eat;
	@ViewInject(R.id.iv_laugh)
	private ImageView iv_laugh;

	@ViewInject(R.id.tv_move)
	private TextView tv_move;
	@ViewInject(R.id.tv_eat)
	private TextView tv_eat;
	@ViewInject(R.id.tv_laugh)
	private TextView tv_laugh;

	private SharedPreferencesUtil sharedPreferences;
	/**
	 * Set from preferences in initView, so any request that sends it must be started after
	 * initView has run.
	 */
	private String userId;
	/**
	 * ImageUri and uri are parallel lists: index i holds the full image address and the link of
	 * the same banner entry, and initAdvertisements appends to both in one loop.
	 */
	private List<String> ImageUri = new ArrayList<String>();
	private List<String> uri = new ArrayList<String>();
	private final int HOME_AD_RESULT = 1;
	/**
	 * Notice lines produced by splitting the server text on '#'; read by mHandler with a wrapping
	 * index.
	 */
	private String[] mAdvertisements;
	private int mSwitcherCount = 0;

	// 公告文字每3秒轮播一条
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Each HOME_AD_RESULT message shows the next notice line and schedules another one, so a
		// single send keeps the rotation running until onDestroyView removes the pending message.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HOME_AD_RESULT:
				tv_notice.setText(mAdvertisements[mSwitcherCount % mAdvertisements.length] + "");
				mSwitcherCount++;
				// The 3000 ms delay sets the interval between notice changes.
				mHandler.sendEmptyMessageDelayed(HOME_AD_RESULT, 3000);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Fills the @ViewInject fields and wires the @Event handler; every method below reads
		// those fields, so this must come first.
		x.view().inject(this, view); // 注入view和事件
		upLoadImage();
		initAdvertisements();
		// Must run before upLoadUser and upLoadStepNum, because it loads the userId those two put
		// into their requests; the two requests above it do not send userId.
		initView();
		upLoadUser();
		upLoadStepNum();
		// Turns off the analytics library's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the notice rotation with the views it updates; a new view starts it again.
		mHandler.removeMessages(HOME_AD_RESULT);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fires when the fragment is shown or hidden by a fragment transaction rather than
		// recreated, so the avatar, badge and steps are refreshed each time it becomes visible.
		if (!hidden) {
			upLoadUser();
			upLoadStepNum();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/impact.ttf");
		mHomeStepNum.setTypeface(type);
		sharedPreferences = new SharedPreferencesUtil(getActivity());
		userId = sharedPreferences.getString("user_id");

		// 公告
		tv_notice.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(getActivity()
						.getApplicationContext());
				tv.setTextSize(12);
				tv.setTextColor(getActivity().getResources().getColor(
						R.color.black_1));
				// Fixes the width at 13 ems, and together with single-line and end ellipsis longer
				// notice lines are cut with an ellipsis.
				tv.setEms(13);// 宽度为13个字符
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				return tv;
			}
		});

		// 设置Textview切换时的动画效果
		tv_notice.setInAnimation(getActivity().getApplicationContext(),
				R.anim.enter_bottom);
		tv_notice.setOutAnimation(getActivity().getApplicationContext(),
				R.anim.leave_top);

	}

	/**
	 * Every id listed here is routed to onClick; a view added to the switch below also has to be
	 * added to this list, or its clicks never arrive.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.iv_fitness,
			R.id.home_head, R.id.home_search, R.id.home_message, R.id.rl_qd,
			R.id.rl_ys, R.id.rl_pm, R.id.rl_ks, R.id.rl_bobao, R.id.iv_nutrition,
			R.id.ll_jy, R.id.iv_coach, R.id.iv_competition,
			R.id.iv_move, R.id.iv_eat, R.id.iv_laugh })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_head:
			PersonalDataAcitivity.start(getActivity());// 个人档案
			break;
		case R.id.home_search:
			SearchActivity.start(getActivity(), null);// 搜索
			break;
		case R.id.home_message:// 消息
			Intent MeIntent = new Intent(getActivity(), MyMessageActivity.class);
			// Request code 1 is the one onActivityResult checks to refresh the badge.
			startActivityForResult(MeIntent, 1);
			break;
		case R.id.rl_qd:// 签到
			// The sign-in page receives the current userId as a query parameter.
			WebActivity1.start(getActivity(), null, "签到",
					"http://app.example/app_mobile/scorePage.jhtml?userId=" + userId);
			break;
		case R.id.rl_ys:// 运动记录
			RunningRecordActivity.start(getActivity());
			break;
		case R.id.rl_pm:// 排名
			RankActivity.start(getActivity());
			break;
		case R.id.rl_ks:// 开始跑步
			LocationManager alm = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// Running needs the GPS provider enabled; otherwise the user is sent to the system
			// location settings instead.
			boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (gps) {
				StartRunningActivity.start(getActivity());// 开始
			} else {
				Toast.makeText(getActivity(), "请开启GPS！", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 0 is not handled in onActivityResult, so after enabling GPS the
				// user has to tap start again.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.ll_jy:// 建议
			WebActivity1.start(getActivity(), null, "我为国务院大督查提建议",
					"https://liuyan.www.gov.cn/2018gwyddc/index.htm");
			break;
		case R.id.rl_bobao:// 全民健身播报
			// FitnessDataActivity serves several tiles, each opened with its own numeric id and
			// screen title.
			FitnessDataActivity.start(getActivity(), 85,"全民健身播报");
			break;
		case R.id.iv_fitness:// 健身
			SpecialistAllActivity.start(getActivity());
			break;
		case R.id.iv_nutrition:// 营养
			FitnessDataActivity.start(getActivity(), 42,"运动营养");
			break;
		case R.id.iv_coach:// 教练
			CoachPageActivity.start(getActivity());
			break;
		case R.id.iv_competition:// 赛事
			CompetitionActivity.start(getActivity());
			break;
		case R.id.iv_move:// 迈开腿
			FitnessDataActivity.start(getActivity(), 88,"迈开腿");
			break;
		case R.id.iv_eat:// 管住嘴
			FitnessDataActivity.start(getActivity(), 89,"管住嘴");
			break;
		case R.id.iv_laugh:// 开心笑
			FitnessDataActivity.start(getActivity(), 90,"开心笑");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the message screen started above, and a return from it refreshes
		// the unread badge.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:// Home---Message返回
				upLoadUser(); // 是否请求消息
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 首页动态图
	 */
	private void upLoadImage() {
		// The home image request sends no parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		XUtil.Post(AppConfig.getHomeImage(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<HomeImageTo>() {
					}.getType();
					HomeImageTo mgs = gson.fromJson(result, type);
					// Entries are used only when the result code is 1 and the list is present; any
					// other response leaves the tiles unchanged.
					if (mgs.getResult() == 1 && mgs.getAppindexinfun() != null) {
						// Each entry is matched to its views by exact title text; a missing image
						// or intro keeps whatever that view already shows.
						for (HomeImageTo.Appindexinfun as : mgs.getAppindexinfun()) {
							if (as.getTitle().equals("健身")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_fitness, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_fitness.setText(as.getIntro());
							}
							if (as.getTitle().equals("营养")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_nutrition, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_nutrition.setText(as.getIntro());
							}
							if (as.getTitle().equals("教练")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_coach, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_coach.setText(as.getIntro());
							}
							if (as.getTitle().equals("赛事")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_competition, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_competition.setText(as.getIntro());
							}
							// This entry carries the rotating notice text instead of a tile, for
							// example "A#B#C" becomes three lines and the first is shown at once
							// by the immediate message.
							if (as.getTitle().equals("陕西全民健身播报文字轮播")) {
								String text = as.getIntro();
								if (!TextUtils.isEmpty(text)) {
									mAdvertisements = text.split("#");
									mHandler.sendEmptyMessage(HOME_AD_RESULT);
								}
							}
							if (as.getTitle().equals("迈开腿")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_move, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_move.setText(as.getIntro());
							}
							if (as.getTitle().equals("管好嘴")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_eat, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_eat.setText(as.getIntro());
							}
							if (as.getTitle().equals("开心笑")) {
								if (!TextUtils.isEmpty(as.getImage()))
									getImage(iv_laugh, as.getImage());
								if (!TextUtils.isEmpty(as.getIntro()))
									tv_laugh.setText(as.getIntro());
							}
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
			}
		});
	}

	/**
	 * 更新个人步数
	 */
	private void upLoadStepNum() {
		Map<String, Object> map = new HashMap<String, Object>();
		// 存入userID
		map.put("user_id", userId);
		XUtil.Post(AppConfig.getHomeUrl(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					User user = gson.fromJson(result, User.class);
					// Only a result code of 1 updates the count; other responses keep the old
					// number.
					if (user.getResult() == 1) {
						// 我们自己统计的数据
						int step = user.getPraiseNum();
						// 手环上传的数据
						int wristStep = user.getWristSteps();
						// Shows whichever count is larger; for 4200 counted steps and 3800
						// wristband steps it shows 4200, and when they are equal the wristband
						// value is shown.
						if (step > wristStep) {
							mHomeStepNum.setText(step + "");
						} else {
							mHomeStepNum.setText(wristStep + "");
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
			}
		});
	}

	/**
	 * 查询个人档案接口
	 */
	public void upLoadUser() {
		Map<String, Object> map = new HashMap<String, Object>();
		// 存入userID
		map.put("user_id", userId);
		XUtil.Post(AppConfig.getArchivesUrl(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject ret = new JSONObject(result);
						// getString and getInt throw JSONException for a missing key, caught
						// below, so a response without "photo" also skips the badge update.
						if (!TextUtils.isEmpty(ret.getString("photo")))
							// 下载网络图片
							new DownLoadUtils(mhead)
									.execute(AppConfig.getDownLoadUrl()
											+ ret.getString("photo"));

						// An "im" of 0 hides the badge, 1 to 99 shows the number, and 100 or more
						// shows "+99"; for example 250 displays "+99".
						if (ret.getInt("im") == 0) {// 消息0时隐藏我的icon
							// The visibility checks only switch visibility when it actually
							// changes.
							if (MeNum.getVisibility() == View.VISIBLE) {
								MeNum.setVisibility(View.GONE);
							}
						} else {
							if (MeNum.getVisibility() == View.GONE) {
								MeNum.setVisibility(View.VISIBLE);
							}
							if (ret.getInt("im") < 100) {
								MeNum.setText(ret.getInt("im") + "");
							} else {
								MeNum.setText("+99");
							}// 消息超过99，则显示99以上
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
			}
		});
	}

	/**
	 * 更新广告接口
	 */
	private void initAdvertisements() {
		Map<String, Object> map = new HashMap<String, Object>();
		XUtil.Post(AppConfig.getAdvertisements(), map,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Gson gson = new Gson();
						Type type = new TypeToken<Advertisementsbean>() {
						}.getType();
						// Unlike the other requests, the body is parsed without an empty check.
						Advertisementsbean mgs = gson.fromJson(result, type);
						if (mgs.getResult() == 1 && mgs.getAppindextop() != null) {
							for (Advertisementsbean.Appindextop as : mgs.getAppindextop()) {
								// Banner images are stored with the preview prefix, while their
								// links are kept exactly as the server sent them.
								ImageUri.add(AppConfig.getPreview()
										+ as.getImage());
								uri.add(as.getUrl());
							}
							// 初始化WebView
							initViews(ImageUri, uri);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
					}
				});
	}

	/**
	 * 初始化顶部广告 动态添加控件
	 */
	private void initViews(List<String> Imageuri, List<String> uri) {
		// Builds one banner view from the two parallel lists and appends it to llAdvertiseBoard,
		// so each call adds a further banner rather than replacing one.
		LayoutInflater inflaters = LayoutInflater.from(getActivity());
		llAdvertiseBoard.addView(new Advertisements(getActivity(), true,
				inflaters, 2000, 2).initWebView(Imageuri, uri));
	}

	/**
	 * 下载图片显示
	 * 
	 * @param imageView
	 * @param uri
	 */
	private void getImage(ImageView imageView, String uri) {
		// Server image paths are relative, so the preview prefix is added before DownLoadUtils
		// fetches the image and places it in the given view.
		new DownLoadUtils(imageView).execute(AppConfig.getPreview() + uri);
	}
}
