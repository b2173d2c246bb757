/*
 * Form for publishing a match at a venue. It is opened through start() with a Bundle holding the
 * venue name, address and image URIs. initView fills the venue name, pre-fills an editable
 * address, starts an image banner and loads the user id and nickname from preferences.
 * initDatePicker sets both time labels to now and builds two pickers whose chosen times go into
 * startTime and endTime. The publish button checks the form, posts it, and on a result of 1
 * returns RESULT_OK and closes.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.Advertisements;
import com.selletra.jksx.view.EditTextWithDelete;
import com.selletra.jksx.view.TopBar;
import com.selletra.jksx.widget.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_venue_yues)
public class VenueYueSActivity extends BaseActivity {

    private final static String TAG = VenueYueSActivity.class.getSimpleName();
    @ViewInject(R.id.venue_yues_tb)
    private TopBar mBack;
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    private String name;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    @ViewInject(R.id.tv_time_start)
    private TextView mStartTime;
    @ViewInject(R.id.tv_time_end)
    private TextView mEndTime;
    /**
     * Set to the current time by initDatePicker, so a start time is always present even if the
     * user never opens its picker.
     */
    private String startTime;
    /**
     * Unlike startTime, this stays null until the end picker returns a value, so the end-time
     * check blocks publishing even though the label already shows the current time.
     */
    private String endTime;
    @ViewInject(R.id.txt_yuesai)
    private TextView mYueSai;
    /**
     * Both pickers share the same range; each writes back only its own label and field.
     */
    private CustomDatePicker startTimePicker, endTimePicker;
    private String userName;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.Edit_headline)
    private EditTextWithDelete Edit_headline;
    @ViewInject(R.id.Edit_project)
    private EditTextWithDelete Edit_project;
    @ViewInject(R.id.Edit_phone)
    private EditTextWithDelete Edit_phone;
    @ViewInject(R.id.Edit_max)
    private EditTextWithDelete Edit_max;
    @ViewInject(R.id.Edit_charge)
    private EditTextWithDelete Edit_charge;
    @ViewInject(R.id.Edit_address)
    private EditTextWithDelete et_address;
    @ViewInject(R.id.llAdvertiseBoard)
    private LinearLayout llAdvertiseBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView and initDatePicker, which both use injected views.
        x.view().inject(this);
        initView();
        initDatePicker();
    }

    /**
     * SINGLE_TOP reuses an instance already at the top of the task instead of making a new one;
     * initView runs only from onCreate, so a reused instance keeps its first bundle.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("bundle", bundle);
        intent.setClass(context, VenueYueSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        // Callers must pass the bundle through start(); without it this is null and the next line
        // throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        name = bundle.getString("name");
        String address = bundle.getString("address");
        List<String> imageUri = bundle.getStringArrayList("imageUri");
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
        }
        // Only a prefill: the user may edit it, and the edited text is what gets uploaded.
        if (!TextUtils.isEmpty(address))
            et_address.setText(address);

        // The banner is added only when there is at least one image.
        if (imageUri != null && imageUri.size() > 0) {
            initViews(imageUri);
        }

        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        // The nickname is sent as "userName" with the post.
        userName = sharedPreferences.getString("nick_name");
    }

    private void initDatePicker() {
        // This pattern has to match the format the pickers expect, as their own comments say.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        mStartTime.setText(now);
        mEndTime.setText(now);
        // Only the start time is seeded; see endTime.
        startTime = now;

        Calendar cal = Calendar.getInstance();
        // Moving to day 1 and then to the year's last day gives 31 December for both 365- and
        // 366-day years; the time of day stays at the current clock time, so the latest pickable
        // moment is that time on the last day of this year.
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.getTime();
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));

        // 本年最后一天作为可选的最晚时间
        String end = sdf.format(cal.getTime());

        // The handler updates both the visible label and the field that uploadData sends.
        startTimePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mStartTime.setText(time);
                startTime = time;
            }
        }, "2010-01-01 00:00", end); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        // Both pickers show hours and minutes and wrap around when scrolled.
        startTimePicker.showSpecificTime(true); // 显示时和分
        startTimePicker.setIsLoop(true); // 允许循环滚动

        endTimePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mEndTime.setText(time);
                endTime = time;
            }
        }, "2010-01-01 00:00", end); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        endTimePicker.showSpecificTime(true); // 显示时和分
        endTimePicker.setIsLoop(true); // 允许循环滚动
    }

    @Event(type = View.OnClickListener.class, value = {R.id.txt_yuesai, R.id.tv_time_start, R.id.ib_left_top_bar, R.id.tv_time_end})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_yuesai:

                // Required in this order: title, sport, end time, address, phone, maximum number
                // of people; the first gap shows its toast and stops. The fee field is not
                // checked, so it may be sent empty.
                if (TextUtils.isEmpty(Edit_headline.getText().toString())) {
                    Toast.makeText(this, "请输入约赛标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(Edit_project.getText().toString())) {
                    Toast.makeText(this, "请输入运动项目", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(et_address.getText().toString())) {
                    Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(Edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(Edit_max.getText().toString())) {
                    Toast.makeText(this, "请输入最多人数", Toast.LENGTH_SHORT).show();
                    return;
                }

                uploadData();

                break;
            case R.id.ib_left_top_bar://返回
                finish();
                break;
            case R.id.tv_time_start: //开始时间
                // Opens on whatever time the label currently shows.
                startTimePicker.show(mStartTime.getText().toString());
                break;
            case R.id.tv_time_end:  //结束时间
                endTimePicker.show(mEndTime.getText().toString());
                break;
        }

    }

    private void uploadData() {
        // "place" is the venue name from the bundle, not the editable address; "price" and "max"
        // are sent as raw text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("title", Edit_headline.getText().toString());
        map.put("startDate", startTime);
        map.put("endDate", endTime);
        map.put("place", name);
        map.put("item", Edit_project.getText().toString());
        map.put("address", et_address.getText().toString());
        map.put("phone", Edit_phone.getText().toString());
        map.put("price", Edit_charge.getText().toString());
        map.put("max", Edit_max.getText().toString());
        XUtil.Post(AppConfig.getAddPk(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject js = new JSONObject(result);
                        // Any other result, or a body that is not JSON, leaves the form open with
                        // no message; a parse error is only printed.
                        if (js.getInt("result") == 1) {
                            // Tells a caller that used startActivityForResult that a match was
                            // published.
                            setResult(RESULT_OK);
                            Toast.makeText(VenueYueSActivity.this, "约赛发布成功", Toast.LENGTH_SHORT).show();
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
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }

    private void initViews(List<String> uri) {
        LayoutInflater inflaters = LayoutInflater
                .from(this);

        // Builds the rotating image banner from the URI list and appends it to the advertisement
        // container.
        llAdvertiseBoard.addView(new Advertisements(this, true, inflaters,
                2000, 2).initView(uri));
    }
}
