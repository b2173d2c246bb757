/*
 * Shows a paged step-count ranking with the user's own rank in a header, a cover banner taken from
 * the top row, and a like toggle on each row. Filters are a team (Tid), a time range
 * (startTime/endTime with rankByTime) or none; the title popup, the menu popup and the date
 * dialogs set them, and each ends in refresh(), which triggers the pull-to-refresh listener. That
 * listener calls getData for a ranking page and loadUserRank for the personal header; getData
 * fills mylist and posts to the handler, which updates the adapter, the cover and the list height.
 * curPage and pageCount are shared by getData and the handler and decide whether pulling up loads
 * another page. A like is applied to the row's map first and then sent by PraiseTask in the
 * background.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.GroupAdapter;
import com.selletra.jksx.bean.Sbhh;
import com.selletra.jksx.bean.TeamCircle;
import com.selletra.jksx.bean.Teams;
import com.selletra.jksx.bean.UserRank;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.RelativeLayoutUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.DoubleDatePickerDialog;
import com.selletra.jksx.view.PopWinMenu;
import com.selletra.jksx.view.RoundImageView;
import com.selletra.jksx.view.WheelView;
import com.netease.nim.demo.contact.activity.UserProfileActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_rank)
public class RankActivity extends BaseActivity {
	private static final String	TAG			= RankActivity.class.getSimpleName();

	@ViewInject(R.id.rank_back)
	private LinearLayout		mBack;

	@ViewInject(R.id.rank_title_but)
	private RelativeLayout		tabbar;

	@ViewInject(R.id.rank_title)
	private TextView			mTitleBut;

	@ViewInject(R.id.iv_mune)
	private ImageView			mRankMenu;


	private SharedPreferencesUtil sharedPreferences;

	/**
	 * Row maps backing the adapter, keyed by the names in loadData's from array plus cover and
	 * nickName1, which only the avatar click reads; getData clears it for page 1 and appends for
	 * later pages.
	 */
	private List<Map<String, String>>			mylist		= new ArrayList<Map<String, String>>();
	private SimpleAdapter						adapter;

	/**
	 * Messages that getData's callbacks post to the handler: 1 after a reply with content, 2 after
	 * a network error.
	 */
	private static final int					LOAD_DATA_OK		= 1;
	private static final int					LOAD_DATA_NO		= 2;

	/**
	 * firstName, firstCover and firstImage hold the cover entry, taken by getData from the first
	 * row of a load while coverFromFirstRow is true and shown by refreshUI.
	 */
	private String								userId, firstName, firstCover, firstImage;

	private List<String>						listWeekDate,listMonthDate;
	/**
	 * Number of the last page requested; getData increments it before sending, so resetting it to
	 * 0 makes the next request page 1.
	 */
	private int									curPage		= 0;
	/**
	 * Page total from the server's last page reply; when curPage reaches it, the handler stops
	 * pull-up loading.
	 */
	private int									pageCount	= 0;
	private boolean								coverFromFirstRow			= true;
	private String								Weekvalue, Monthvalue;
	/**
	 * Picks the time-range URL over the plain one in the refresh listener; when false the
	 * pull-down path also sets startTime and endTime to null.
	 */
	private boolean								rankByTime;


	@ViewInject(R.id.tv_name)
	private TextView							tvName;
	@ViewInject(R.id.firstImage1)
	private RoundImageView						firstImage1;

	private PullToRefreshScrollView				pullToRefreshScrollView;
	private ListView							listView;
	@ViewInject(R.id.tv_zan_num)
	private TextView							tvZan;
	private ListView							lv_group;
	private List<Teams>							groups;
	private ScrollView							mScrollView;
	private View								view;
	private PopupWindow							popupWindow;
	private GroupAdapter						groupAdapter;
	private TextView							groupAll;
	/**
	 * Members of the team chosen in showWindow, filled asynchronously by queryMemberList and read
	 * by getData to show team nicknames; set back to null on each team choice.
	 */
	private List<TeamMember>					mMembers;
	// 默认为全员 设置查询条件默认值 null
	private String								Tid;
	private String								AccId;
	private String								goalsId;
	private Boolean								liked;
	private ProgressDialog						progressDialog1;
	private TextView							txt_id;
	private int									isZan;
	private String								order, image, name, zan;
	private ImageButton							image1;
	/**
	 * Like count of the last tapped row after its change of one; it is also written into that
	 * row's map.
	 */
	private int									num;
	private RoundImageView						txtImage;
	private TextView							txtStept, txtOrder;

	private PopWinMenu							popMenu;
	private Typeface							face;
	private String								stept;

	/**
	 * Start of the time range, sent as starttime; null on the plain ranking path. The double date
	 * picker writes month and day without leading zeros, the other paths write yyyy-MM-dd.
	 */
	private String startTime;

	/**
	 * End of the time range, sent as endtime, set together with startTime by the same menu items
	 * and dialogs.
	 */
	private String endTime;

	/**
	 * initView must run before loadData, because loadData sets the adapter on listView, and the
	 * refresh it starts calls getData and loadUserRank, which send userId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();

		loadData();

	}

	@Override
	public void onResume() {
		super.onResume();
		pullToRefreshScrollView.setFocusableInTouchMode(true);
	}

	/**
	 * Starts the screen without extras, so it opens on the overall ranking with no team or time
	 * filter.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RankActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Creates the progress dialog that a team choice shows until getData answers, the empty team
	 * list and the font, and reads the user id once; every later request sends this stored value.
	 */
	private void initView() {

		progressDialog1 = new ProgressDialog(this);
		progressDialog1.setMessage("正在更新数据,请稍候...");
		progressDialog1.setIndeterminate(true);
		progressDialog1.setCancelable(true);

		groups = new ArrayList<Teams>();

		face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");

		txtStept = (TextView) findViewById(R.id.self_stept);
		txtOrder = (TextView) findViewById(R.id.self_order);
		txtImage = (RoundImageView) findViewById(R.id.firstImage);
		listView = (ListView) this.findViewById(R.id.rankListView);

		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");

	}

	/**
	 * Every filter change goes through here. After 500ms, setRefreshing fires onPullDownToRefresh,
	 * which reloads page 1 with the current Tid, rankByTime, startTime and endTime.
	 */
	private void refresh() {
		// The mode is first narrowed to pull-down so that the delayed setRefreshing runs the
		// pull-down path, which starts again from page 1.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Puts the cover entry on screen: the avatar into firstImage1, the name with its caption, and
	 * the cover picture on the banner layout. Empty values leave what is shown in place, so after
	 * a page that did not set the entry the last one stays.
	 */
	private void refreshUI() {
		if (!TextUtils.isEmpty(firstImage)) {
			new DownLoadUtils(firstImage1).execute(AppConfig.getDownLoadUrl() + firstImage);
		}
		if (StringUtils.isNotEmpty(firstName)) {
			TextView txtFirstName = (TextView) findViewById(R.id.firstName);
			txtFirstName.setText(firstName + " 占领了封面");
		}

		if (StringUtils.isNotEmpty(firstCover)) {
			RelativeLayout txtFirstCover = (RelativeLayout) findViewById(R.id.firstCover);
			new RelativeLayoutUtils(txtFirstCover).execute(AppConfig.getDownLoadUrl() + firstCover);
		}
	}

	/**
	 * Created on the main thread, so it handles getData's posts there. Example with pageCount 3:
	 * page 1 sets both pull directions, page 2 keeps them, page 3 reaches the total and drops back
	 * to pull-down only, so no fourth page is asked for.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler	handler		=		new Handler() {
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													switch (msg.what) {
														case LOAD_DATA_OK :
															if (curPage == 1) {
																pullToRefreshScrollView
																		.setMode(PullToRefreshBase.Mode.BOTH);
															}
															if (curPage >= pageCount) {
																pullToRefreshScrollView.onRefreshComplete();
																pullToRefreshScrollView
																		.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
															}
															adapter.notifyDataSetChanged();
															refreshUI();
															pullToRefreshScrollView.onRefreshComplete();
															// The list sits inside a scroll view, so its height
															// is set to the full content after every data
															// change.
															ListViewHeight();

															break;
														case LOAD_DATA_NO :
															pullToRefreshScrollView
																	.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
															pullToRefreshScrollView.onRefreshComplete();
															break;
													}
												}

											};

	private void loadData() {
		// Each key binds by position to the view id in the array below; goalsId fills txt_id,
		// which the like click reads to find the row's user.
		String from[] = { "nickName", "steps", "order", "photo", "count", "color", "goalsId" };

		adapter = new SimpleAdapter(RankActivity.this, mylist, R.layout.rank_list, from,
				new int[] { R.id.textName, R.id.textSteps, R.id.textOrder, R.id.imagePhoto, R.id.txt_zan,
						R.id.image_one, R.id.txt_id }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView does the per-view binding, passing each value through the
				// ViewBinder set below.
				View view = super.getView(position, convertView, parent);

				RoundImageView iv = (RoundImageView) view.findViewById(R.id.imagePhoto);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the profile of the row's user with the user nickname from
						// nickName1 rather than a team nickname, plus the cover and photo paths;
						// position is the one the row was bound with.
						UserProfileActivity.start(RankActivity.this,mylist.get(position).get("goalsId").toString(),
								mylist.get(position).get("nickName1").toString(),
								mylist.get(position).get("cover").toString(),
								mylist.get(position).get("photo").toString());
						
					}
				});

				ImageView iv_order = (ImageView) view.findViewById(R.id.iv_rank);
				TextView tv_order = (TextView) view.findViewById(R.id.textOrder);
				RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_rank);
				String order = mylist.get(position).get("order").toString();
				// Orders 1, 2 and 3 replace the number with a medal drawable.
				if (order.equals("1")) {
					tv_order.setVisibility(View.GONE);
					iv_order.setVisibility(View.VISIBLE);
					iv_order.setImageDrawable(getResources().getDrawable(R.drawable.ic_rank_one));
				}
				if (order.equals("2")) {
					tv_order.setVisibility(View.GONE);
					iv_order.setVisibility(View.VISIBLE);
					iv_order.setImageDrawable(getResources().getDrawable(R.drawable.ic_rank_two));
				}
				if (order.equals("3")) {
					tv_order.setVisibility(View.GONE);
					iv_order.setVisibility(View.VISIBLE);
					iv_order.setImageDrawable(getResources().getDrawable(R.drawable.ic_rank_three));
				}
				// Odd orders get the rank_bg colour, so orders 1, 3, 5 and so on form stripes.
				int num = Integer.parseInt(order);
				if (num % 2 != 0) {
					rl.setBackgroundColor(getResources().getColor(R.color.rank_bg));
				}
				return view;
			}
		};
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// The avatar and the like button return true, as they are bound here. Every other
				// view goes through SimpleAdapter's default binding.
				boolean bound = false;
				// The avatar is fetched by ImageLoadPicture from the download base URL plus the
				// row's photo path.
				if (view.getId() == R.id.imagePhoto) {

					RoundImageView iv = (RoundImageView) view;
					String dat = (String) data;
					ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getDownLoadUrl() + dat.toString(), iv);
					imageLoad.getPicture1();
					bound = true;

					if (TextUtils.isEmpty(dat)) {
						bound = true;
					}
				}

				// The like button shows the on drawable when the row's color value is "1" and off
				// for any other value.
				if (view.getId() == R.id.image_one) {
					ImageButton iView = (ImageButton) view;

					String dat = (String) data;
					bound = true;

					if ("1".equals(dat)) {
						iView.setBackgroundResource(R.drawable.ic_love_on);
						// The tag keeps the id of the drawable shown, since a background cannot be
						// read back as a resource id.
						iView.setTag(R.drawable.ic_love_on);
					} else {
						iView.setBackgroundResource(R.drawable.ic_love_off);
						iView.setTag(R.drawable.ic_love_off);
					}

					iView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag holds the drawable currently shown, this view's record of the
							// row's like state. The count in txt_zan is changed by ±1 locally before
							// the request is sent.
							Integer shownDrawable = (Integer) v.getTag();
							// The button's parent layout also holds the row's txt_id and txt_zan,
							// so both are found from the tapped button.
							LinearLayout layout = (LinearLayout) v.getParent();

							txt_id = (TextView) layout.findViewById(R.id.txt_id);
							goalsId = txt_id.getText().toString() + "";

							if (shownDrawable == R.drawable.ic_love_off) {
								v.setBackgroundResource(R.drawable.ic_love_on);
								v.setTag(R.drawable.ic_love_on);
								TextView texts = (TextView) layout.findViewById(R.id.txt_zan);
								// The count is read from the text on screen; a count of 5 becomes
								// 6 on a like and 4 on an unlike.
								num = Integer.valueOf(texts.getText().toString());

								num += 1;
								liked = true;
								texts.setText(num + "");

							} else {
								v.setBackgroundResource(R.drawable.ic_love_off);
								v.setTag(R.drawable.ic_love_off);
								TextView texts = (TextView) layout.findViewById(R.id.txt_zan);
								num = Integer.valueOf(texts.getText().toString());

								num -= 1;
								liked = false;
								texts.setText(num + "");

							}
							// The row's map keeps the new state, so the row shows it when bound
							// again.
							for (Map<String, String> row : mylist) {
								if (goalsId.equals(row.get("goalsId"))) {
									row.put("color", liked ? "1" : "0");
									row.put("count", num + "");
								}
							}
							// PraiseTask sends its arguments, so a second tap before it runs
							// does not change this one's request.
							new PraiseTask().execute(goalsId, liked + "", sharedPreferences.getString("user_id"));

						}
					});
				}
				return bound;
			}
		});
		listView.setAdapter(adapter);

		// This field is set here, so refresh() and the handler only work after loadData has run.
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When rankByTime is false, the plain ranking is shown with no time range, and the
				// team list is reloaded. Only this path sets coverFromFirstRow, so the first row of page 1
				// supplies the cover owner.
				curPage = 0;
				// curPage was set to 0 just above, so getData asks for page 1 and clears mylist;
				// getData and loadUserRank read Tid and the time fields at call time.
				if (rankByTime == false) {
					coverFromFirstRow = true;
					startTime = null;
					endTime = null;
					getData(AppConfig.getRankPage());
					// The team list is only reloaded on this path, so the title popup shows teams
					// from the last plain refresh.
					initTeam();
					loadUserRank(AppConfig.getRankPage());
				} else {
					// When rankByTime is true, the ranking uses the startTime/endTime chosen in the
					// menu or dialogs.
					getData(AppConfig.getfindRankPageByTime());
					loadUserRank(AppConfig.getfindRankPageByTime());
				}

			}

			// Pulling up fetches the next page with the same filters; the plain path clears
			// coverFromFirstRow so a later page's first row does not take over the cover.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (rankByTime == false) {
					coverFromFirstRow = false;
					getData(AppConfig.getRankPage());
				} else {
					getData(AppConfig.getfindRankPageByTime());
				}
			}
		});
		refresh();
	}
	
	private void ListViewHeight() {

		// Each row is measured at unspecified size and the heights are summed with the dividers
		// between rows: 10 rows of 80px with a 1px divider give 800 + 9 = 809.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度，params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);

	}



	/**
	 * xUtils binds clicks on these three ids to this method.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.iv_mune, R.id.rank_back, R.id.rank_title_but })
	private void onClick(View view) {

		switch (view.getId()) {
			case R.id.iv_mune :
				WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				MenuOnClickeLintener onclick = new MenuOnClickeLintener();
				// The menu gets a third and a half of the screen width as its sizes, for example
				// 360 and 540 on a screen 1080 wide.
				popMenu = new PopWinMenu(this, onclick, WM.getDefaultDisplay().getWidth() / 3, WM.getDefaultDisplay().getWidth() / 2);
				// The menu is dismissed as soon as its content loses focus.
				popMenu.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							popMenu.dismiss();
						}
					}
				});
				popMenu.setFocusable(true);
				popMenu.showAsDropDown(mRankMenu, 0, 0);
				popMenu.update();
				break;

			case R.id.rank_back :
				finish();

				break;

			case R.id.rank_title_but :

				showWindow(view);

				break;
		}

	}

	/*
	 * 获取周排行
	 */

	public void getWeekDate() {
		listWeekDate = new ArrayList<String>();
		// Calendar numbers Sunday as 1 and Monday as 2, so Sunday is treated as the last day of
		// the week. On a Wednesday (4), i = 0 gives firstDiff 2 - 4 = -2 (Monday) and lastDiff 4
		// (Sunday); each later i moves both back 7 days. On a Sunday, firstDiff is -6 and lastDiff
		// 0.
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int firstDiff, lastDiff;
		for (int i = 0; i < 4; i++) {
			if (weekday == 1) {
				firstDiff = -6 - i * 7;
				lastDiff = 0 - (i * 7);
			} else {
				firstDiff = Calendar.MONDAY - weekday - (i * 7);
				lastDiff = Calendar.MONDAY - weekday + 6 - (i * 7);
			}

			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy年MM月dd日");
			Calendar c = Calendar.getInstance();

			String date = dateFormater.format(c.getTime());
			Calendar c2 = Calendar.getInstance();
			// Calendar is lenient by default, so a day number below 1 rolls back into the previous
			// month.
			c2.set(Calendar.DATE, c2.get(Calendar.DATE) + firstDiff);

			String sDate = dateFormater.format(c2.getTime());

			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.DATE, c1.get(Calendar.DATE) + lastDiff);
			String eDate = dateFormater.format(c1.getTime());

			// The current week runs from its Monday to today rather than to its Sunday, and
			// becomes Weekvalue, the wheel's default. Entries are joined with the dash that
			// WheelViewDate splits on.
			if (i == 0) {
				Weekvalue = sDate + "—" + date;
				listWeekDate.add(sDate + "—" + date);
			} else {
				listWeekDate.add(sDate + "—" + eDate);
			}
		}
	}

	/*
	 * 获取月排行
	 */
	public void getMonthDate() {
		// 要添加的日期集合
		listMonthDate = new ArrayList<String>();
		// 12个月
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月");

		// Walks back from the current month, formatting each as yyyy年MM月; Calendar.MONTH is
		// zero-based, and the first entry becomes Monthvalue, the default choice.
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);

		Log.i(TAG,"当前日期：" +m);
		for (int i = 0; i < 12; i++) {
			if (m == 0) {
				m =12; // 一月份
				y -= 1;
				calendar.set(Calendar.YEAR, y);
				calendar.set(Calendar.MONTH, m);
				calendar.getTime();
				
				String days=String.valueOf(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				
				listMonthDate.add(sf.format(calendar.getTime()));
				m--;
			} else {
				calendar.set(Calendar.YEAR, y);
				calendar.set(Calendar.MONTH, m);
				calendar.getTime();
				listMonthDate.add(sf.format(calendar.getTime()));
				if(i==0){
					Monthvalue= sf.format(calendar.getTime());
				}
				
				m--;
			}
		}
	
	}

	/*
	 * 设置周排行传入波浪list和每组的title
	 */
	public void WheelViewDate(final List<String> list, final String name) {

		// Shows the list in a wheel inside a dialog; turning the wheel overwrites Weekvalue or
		// Monthvalue according to the title, and OK turns that value into startTime and endTime
		// and reloads with rankByTime set. Cancel changes no filter.
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(list);
		wv.setSeletion(0);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if (name.equals("周排行")) {
					Weekvalue = item;
				} else {
					Monthvalue = item;
				}
			}
		});

		new AlertDialog.Builder(this).setTitle(name).setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (name.equals("周排行")) {
							Log.i(TAG,("item: " + Weekvalue));
							// Splitting on the dash gives the range's start and end, each
							// converted to yyyy-MM-dd by getStringDate.
							String[] str = Weekvalue.split("—");
							String sdate = str[0];
							String edate = str[1];
							Log.i(TAG,("sdate:" + sdate + "- edate:" + edate));
							startTime = getStringDate(sdate);
							endTime = getStringDate(edate);
							Log.i(TAG,("startTime:" + startTime + "- endTime:" + endTime));
						} else if (name.equals("月排行")) {
							// A month value gets a day appended so it parses with the same day
							// format as the week entries.
							startTime = getStringDate(Monthvalue + "1日");
							endTime = getStringDate(Monthvalue + "30日");
							Log.i(TAG,"startTime: " + startTime+ "endTime:" + endTime);
						}
						rankByTime = true;
						refresh();
					}
				}).setNegativeButton("取消", null).show();
	}

	/*
	 * 转换格式
	 */
	@SuppressLint("SimpleDateFormat")
	protected String getStringDate(String strDate) {
		// Turns a yyyy年MM月dd日 string into the yyyy-MM-dd form the ranking requests send.
		SimpleDateFormat lsdStrFormat = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = null;
		try {
			date = lsdStrFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 双日期选择对话框
	 */
	private void optionDate() {
		// Opens a two-date picker preset to today for both dates.
		Calendar c = Calendar.getInstance();
		new DoubleDatePickerDialog(RankActivity.this, R.style.AppTheme_AppDate, new DoubleDatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
				// DatePicker months are zero-based, hence the +1.
				startTime = String.format("%d-%d-%d", startYear, startMonthOfYear + 1, startDayOfMonth);
				endTime = String.format("%d-%d-%d", endYear, endMonthOfYear + 1, endDayOfMonth);
				rankByTime = true ;
				refresh();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false).show();
	}

	/**
	 * Handles the menu items: today clears the team and time filters, yesterday sets a one-day
	 * range, week opens the week wheel, and month opens the two-date picker.
	 */
	class MenuOnClickeLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_today :
					popMenu.dismiss(); // 隐藏窗口
					// Clearing Tid also drops any team filter, so this item shows the overall
					// ranking.
					Tid = null;
					rankByTime = false;
					refresh();
					break;

				case R.id.ll_yester_day :
					popMenu.dismiss(); // 隐藏窗口

					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date time = cal.getTime();
					// Yesterday's date is used for both ends, so the range covers one day.
					String data = (new SimpleDateFormat("yyyy-MM-dd")).format(time);
					startTime = data;
					endTime = data;
					rankByTime = true;
					refresh();
					Log.i(TAG,"日期：" + data);
					break;

				case R.id.ll_week :
					popMenu.dismiss(); // 隐藏窗口
					getWeekDate();
					WheelViewDate(listWeekDate, "周排行");

					break;

				case R.id.ll_month :

					optionDate();
					break;

				default :
					break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 显示popwindow
	private void showWindow(View parent) {
		// Drops a list of the user's teams under the title. The popup and its views are built once
		// and reused, with a new adapter on each show so teams that initTeam added later appear.
		// The header item clears Tid and reloads the overall ranking; a team row sets Tid, fetches
		// its members and reloads the first page.
		WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);

			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groupAll = (TextView) view.findViewById(R.id.groupAll);
			groupAll.setText("步数排行榜");
			groupAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tid = null;
					mTitleBut.setText("步数排行榜");
					popupWindow.dismiss();
					rankByTime = false;
					refresh();

				}
			});
			if (groups != null) {
				groupAdapter = new GroupAdapter(this, groups) {
				};
				lv_group.setAdapter(groupAdapter);
			}
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view, WM.getDefaultDisplay().getWidth() / 2, WM.getDefaultDisplay().getWidth() / 2);
		} else {
			if (groups != null) {
				groupAdapter = new GroupAdapter(this, groups) {
				};
				lv_group.setAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();
			}

		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// On older Android versions a PopupWindow needs a background for outside touches to
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The popup is half the screen wide, so the offset from the anchor is a quarter of the
		// screen: 540 - 270 = 270 on a 1080-wide screen.
		int xPos = WM.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getData's success callback dismisses this dialog.
				progressDialog1.show();
				if (!TextUtils.isEmpty(groups.get(position).getTid())) {
					Tid = groups.get(position).getTid();
					mMembers = null;

					// The reply comes asynchronously and is not awaited, so getData below may
					// answer before mMembers is set.
					NIMClient.getService(TeamService.class).queryMemberList(Tid).setCallback(new RequestCallback<List<TeamMember>>() {
						@Override
						public void onSuccess(List<TeamMember> members) {
							mMembers = members;
							for (TeamMember member : members) {

							}
						}

						@Override
						public void onFailed(int code) {

						}

						@Override
						public void onException(Throwable exception) {

						}
					});
					// Back to page 1 with the team set; this uses the plain ranking URL but keeps
					// any startTime and endTime already set.
					curPage = 0;
					getData(AppConfig.getRankPage());
					loadUserRank(AppConfig.getRankPage());

					mTitleBut.setText(groups.get(position).getTname());

				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
		return;
	}

	/**
	 * Posts the user id with dashes removed as cloudId and, when the reply's result is 1, adds its
	 * teams to groups; the list is cleared first so a reload replaces it.
	 */
	private void initTeam() {

		sharedPreferences = new SharedPreferencesUtil(this);
		AccId = sharedPreferences.getString("user_id");
		AccId = AccId.replace("-", "");
		groups.clear();

		Map<String, Object> map = new HashMap<>();
		map.put("cloudId", AccId);

		XUtil.Post(AppConfig.getTeam(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<TeamCircle>() {
					}.getType();
					TeamCircle tc = gson.fromJson(result, type);
					if (tc.getResult() == 1) {

						List<Teams> teams = tc.getTeams();
						for (Teams team : teams) {
							groups.add(team);
						}
					}
				}
			}

			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

		});
	}

	/**
	 * Asks for the next page, since curPage is incremented before the request, with the current
	 * team and time filters. Page 1 clears mylist so a new filter replaces the rows; later pages
	 * append. A reply with content posts LOAD_DATA_OK even when a JSON error stops the loop,
	 * keeping the rows added so far.
	 */
	public void getData(String url) {
		curPage++;

		if (curPage == 1) {
			mylist.clear();
		}
		Map<String, Object> map1 = new HashMap<>();
		map1.put("page", curPage);
		map1.put("userId", userId);
		map1.put("tid", Tid);
		map1.put("starttime", startTime);
		map1.put("endtime", endTime);
		XUtil.Post(url, map1, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG,"分页数据result："+"---->" + result);
				progressDialog1.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject objs = new JSONObject(result);
						// The reply is read twice: the rows through JSONObject here, and the page
						// total through Gson into Sbhh below.
						JSONArray array = objs.getJSONObject("data").getJSONArray("results");

						Gson gson = new Gson();
						Type type = new TypeToken<Sbhh>() {
						}.getType();
						Sbhh mgs = gson.fromJson(result, type);
						pageCount = mgs.getData().getPageCount();
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject obj = array.getJSONObject(i);

							// For a team ranking, a row takes the member's team nickname when one
							// is set. Team accounts are user ids with "-" removed, so the row's
							// userId is stripped before comparing. Until queryMemberList has
							// answered, mMembers is null and the rows keep the user nicknames.
							if (Tid != null && mMembers != null) {
								for (TeamMember tm : mMembers) {
									
									if (tm.getAccount().equals(stripDashes(obj.getString("userId")))) {
										// 设置了群成员昵称，显示群成员昵称
										if (!TextUtils.isEmpty(tm.getTeamNick())) {
											map.put("nickName", tm.getTeamNick());
										}
										// 没有设置群成员昵称，显示用户昵称
										else {
											map.put("nickName", obj.getString("nickName"));
										}
									}
								}
							} else {
								map.put("nickName", obj.getString("nickName"));
							}
							map.put("steps", obj.getString("steps") + "");
							map.put("order", obj.getString("order"));

							map.put("photo", obj.getString("photo"));// 头像
							if (TextUtils.isEmpty(obj.getString("photo"))) {
							}

							map.put("cover", obj.getString("cover"));
							// The praise count is stored under count, which fills the txt_zan text
							// that the like click changes.
							map.put("count", obj.getString("praise") + "");
							
							
							map.put("color", obj.getString("color"));
							// The row's userId is stored as goalsId, the user that the like
							// request and the profile screen refer to.
							map.put("goalsId", obj.getString("userId"));
							

							// The user nickname is kept apart from nickName, which may hold a team
							// nickname, for the profile screen.
							map.put("nickName1", obj.getString("nickName"));
							mylist.add(map);

							// Only the first row of a load with coverFromFirstRow true becomes the cover entry
							// shown by refreshUI.
							if (coverFromFirstRow && i == 0) {
								firstName = obj.getString("nickName");
								firstCover = obj.getString("cover");
								firstImage = obj.getString("photo");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The handler updates the list on the main thread, whether this callback ran
					// there or not.
					handler.sendEmptyMessage(LOAD_DATA_OK);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Toast.makeText(RankActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(LOAD_DATA_NO);
				Log.i(TAG,"分页数据失败："+"---->" + ex);
			}

		});

	}

	/**
	 * Fetches the user's own rank from the same URL and filters as the page request, with personal
	 * set, and fills the header from the first datapersonal entry.
	 */
	private void loadUserRank(String url) {
		Map<String, Object> map = new HashMap<>();
		map.put("userId", userId);
		map.put("personal", "true");
		map.put("tid", Tid);
		map.put("starttime", startTime);
		map.put("endtime", endTime);

		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG,"result:" + result);

				Gson gson = new Gson();
				Type type = new TypeToken<UserRank>() {
				}.getType();
				UserRank mgs = gson.fromJson(result, type);

				// Only the first entry of datapersonal is read.
				final String steps = mgs.getDatapersonal().get(0).getSteps();// stept
				final String Order = mgs.getDatapersonal().get(0).getOrder();// order
				final String Photo = mgs.getDatapersonal().get(0).getPhoto();// image
				final String name = mgs.getDatapersonal().get(0).getNickName();
				final int zan = mgs.getDatapersonal().get(0).getPraise();

				// The header views are changed on the main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(steps)) {
							txtStept.setText(steps);
						}
						if (!TextUtils.isEmpty(Order)) {
							txtOrder.setText("NO." + Order);
						}
						if (!TextUtils.isEmpty(Photo)) {
							new DownLoadUtils(txtImage).execute(AppConfig.getDownLoadUrl() + Photo);
						}

						if (!TextUtils.isEmpty(name)) {
							tvName.setText(name);
						}
						// A praise count of zero leaves the text shown before.
						if (zan > 0) {
							tvZan.setText(zan + "");
						}

					}
				});

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);

			}
		});
	}

	/**
	 * Team account ids are user ids without dashes, as in initTeam, so "a-b-c" becomes "abc".
	 */
	protected String stripDashes(String string) {
		return string.replace("-", "");
	}

	/**
	 * Sends a like or an unlike off the main thread; its arguments are goalsId, the liked flag as
	 * "true" or "false", and the user id, in that order. The server's reply does not change the
	 * row.
	 */
	private class PraiseTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			ServiceImpl serviceImpl = AppFactory.getServiceImpl(RankActivity.this);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", params[2]);
			// Boolean.valueOf turns the "true" or "false" string back into the flag.
			param.put("flag", Boolean.valueOf(params[1]));
			param.put("goalsId", params[0]);
			serviceImpl.getResult(AppConfig.getPraise(), param);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

}
