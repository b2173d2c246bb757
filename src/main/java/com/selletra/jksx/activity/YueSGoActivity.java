/*
 * Form for posting a new challenge for a team: title, start and end dates, event, venue, address
 * and maximum number of players. The team code comes from the "mTid" extra, and the user id and
 * nickname are read from shared preferences at startup. Tapping a date label opens a DateDialog
 * whose callback writes the chosen date into startTime or endTime. The submit button checks the
 * fields in order and then LoadData posts them. A server result of 1 sets RESULT_OK and closes the
 * screen, which makes the list screen reload.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DateDialog;
import com.selletra.jksx.utils.DateUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_yues_detail)
public class YueSGoActivity extends BaseActivity {

    @ViewInject(R.id.tv_startTime)
    private TextView TvStartTime;
    @ViewInject(R.id.tv_endTime)
    private TextView TvEndTime;
    @ViewInject(R.id.et_title)
    private EditTextWithDelete EtTitle;
    @ViewInject(R.id.et_project)
    private EditTextWithDelete EtProject;
    @ViewInject(R.id.et_site)
    private EditTextWithDelete EtSite;
    @ViewInject(R.id.et_address)
    private EditTextWithDelete EtAddress;
    @ViewInject(R.id.et_Npeople)
    private EditTextWithDelete EtNpeople;

    private SharedPreferencesUtil sharedPreferences;
    /**
     * Last chosen date, shared by both pickers; all three zero means nothing has been picked yet.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    @ViewInject(R.id.tv_yueS_detail)
    private TextView mButton;
    /**
     * Set only by the date callback, as year-month-day with no zero padding and a trailing space,
     * so month 3 day 5 ends in "-3-5 ".
     */
    private String startTime;
    private String endTime;
    private String mTitle;
    private String mProject;
    private String mSite;
    private String mAddress;
    private String mNpeople;
    private String Tid;
    private String userId;
    private String userName;
    private final static String TAG = YueSGoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("发起约赛");
        initView();
    }

    /**
     * Starts the form with the team code under "mTid"; started this way, no caller receives its
     * result.
     */
    public static void start(Context context, String tid) {
        Intent intent = new Intent();
        intent.putExtra("mTid", tid);
        intent.setClass(context, YueSGoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The user values are read once at creation and sent with every post from this screen.
     */
    private void initView() {
        Tid = getIntent().getStringExtra("mTid");
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        userName = sharedPreferences.getString("nick_name");
    }

    /**
     * xUtils binds clicks on the two date labels and the submit label to this method once inject
     * has run.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.tv_startTime,
            R.id.tv_endTime, R.id.tv_yueS_detail})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_startTime:
                // The tag "1" or "2" tells the dialog callback which of the two times to fill.
                pickDate(TvStartTime, "1");
                break;
            case R.id.tv_endTime:
                pickDate(TvEndTime, "2");
                break;
            case R.id.tv_yueS_detail:
                mTitle = EtTitle.getText().toString();
                mProject = EtProject.getText().toString();
                mSite = EtSite.getText().toString();
                mAddress = EtAddress.getText().toString();
                mNpeople = EtNpeople.getText().toString();
                // The first empty field, checked in this order, shows a toast and stops the
                // submit; the times are checked through the strings set by the picker, not through
                // the label text.
                if (TextUtils.isEmpty(mTitle)) {
                    Toast.makeText(this, "请输出比赛标题", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mProject)) {
                    Toast.makeText(this, "请输入比赛项目", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mSite)) {
                    Toast.makeText(this, "请输入比赛场地", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mAddress)) {
                    Toast.makeText(this, "请输入比赛地址", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mNpeople)) {
                    Toast.makeText(this, "请输入比赛最多人数", Toast.LENGTH_SHORT).show();
                } else {
                    // 请求网络
                    LoadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a centred date dialog sized from the screen metrics. The dialog reports the chosen
     * date to the listener, which stores it and then calls the CallBacks that write the result
     * into the field given by the tag.
     */
    private void pickDate(final TextView tv, final String tag) {
        int[] date = null;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The date is seeded from today only when nothing has been picked yet; later opens, for
        // either field, start at the last chosen date.
        if (year == 0 && month == 0 && day == 0) {
            date = DateUtils.getYMDArray(DateUtils.getCurrentDate(), "-");
        }
        if (date != null) {
            year = date[0];
            month = date[1];
            day = date[2];
        }
        DateDialog dateDiolog = new DateDialog(this,
                new DateDialog.PriorityListener() {
                    @Override
                    public void refreshPriorityUI(String sltYear, String sltMonth, String sltDay, DateDialog.CallBacks back) {
                        Log.d("TGA", sltYear + sltMonth + sltDay);
                        // The selected strings are parsed into the shared fields before
                        // back.execute() reads them.
                        year = Integer.parseInt(sltYear);
                        month = Integer.parseInt(sltMonth);
                        day = Integer.parseInt(sltDay);
                        String strTime1 = year + "年" + month + "月" + day
                                + "日0时0分0秒";
                        String strTime2 = year + "年" + month + "月" + day
                                + "日23时59分59秒";
                        back.execute();
                    }
                }, new DateDialog.CallBacks() {
            @Override
            public void execute() {
                // 更新页面
                if (tag.equals("1")) {
                    startTime = year + "-" + month + "-" + day + " ";
                    TvStartTime.setText(year + "-" + month + "-" + day + " ");
                } else if (tag.equals("2")) {
                    endTime = year + "-" + month + "-" + day + " ";
                    TvEndTime.setText(year + "-" + month + "-" + day + " ");
                }
            }
        }, year, month, day, width, height, "选择日期", 1);
        // The dialog is centred and cancelable, so dismissing it leaves the stored times
        // unchanged.
        Window window = dateDiolog.getWindow();
        window.setGravity(Gravity.CENTER);
        dateDiolog.setCancelable(true);
        dateDiolog.show();
    }

    /**
     * Sends all form values, with the user id and nickname from preferences, to the add endpoint;
     * the player count is sent as the raw entered text.
     */
    private void LoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("teamCode", Tid);
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("title", mTitle);
        map.put("startDate", startTime);
        map.put("endDate", endTime);
        map.put("item", mProject);
        map.put("place", mSite);
        map.put("address", mAddress);
        map.put("max", mNpeople);
        XUtil.Post(AppConfig.getAddPk(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject mjson = new JSONObject(result);
                        // Only a result of 1 sets RESULT_OK and closes the form; any other result,
                        // or a body that cannot be read as JSON or lacks "result", leaves the form
                        // open.
                        if (mjson.getInt("result") == 1) {
                            setResult(RESULT_OK);
                            Toast.makeText(YueSGoActivity.this, "约赛发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A request error is only logged, and the form stays open so the user can try
                // again.
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
}
