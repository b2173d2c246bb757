/*
 * A facility repair form with five inputs, where the purchase date is picked in a dialog rather
 * than typed. On submit the inputs are checked in a fixed order, and the first empty one stops the
 * check with its own toast. When all are filled, saveRepair posts them with the stored user id;
 * the server's message is toasted, and only result 1 sets RESULT_OK and closes the screen. buyDate
 * is the state shared by the date dialog, the visible date text and the request.
 */
package com.selletra.jksx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设施报修：填写报修单（设备、厂家、型号、购买日期、报修原因）并提交，成功后返回RESULT_OK
 */
@ContentView(R.layout.activity_repairs_detail)
public class RepairsDetailActivity extends BaseActivity {

    private static final String TAG = RepairsDetailActivity.class.getSimpleName();

    @ViewInject(R.id.rd_equipment)
    private EditTextWithDelete mEquipment;
    @ViewInject(R.id.rd_equipmentFactory)
    private EditTextWithDelete mFactory;
    @ViewInject(R.id.rd_equipmentType)
    private EditTextWithDelete mType;
    @ViewInject(R.id.rd_buyDate)
    private TextView mBuyDate;
    @ViewInject(R.id.rd_reporteReason)
    private EditText mReason;

    /**
     * Set only by the date dialog, as yyyy-MM-dd; it stays null until a date is picked, and the
     * submit check treats that as missing.
     */
    private String buyDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("设施报修");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rd_buyDate, R.id.rd_submit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rd_buyDate:
                chooseDate();
                break;
            case R.id.rd_submit:
                // Values are trimmed, so input made only of whitespace counts as empty.
                String equipment = mEquipment.getText().toString().trim();
                String factory = mFactory.getText().toString().trim();
                String type = mType.getText().toString().trim();
                String reason = mReason.getText().toString().trim();
                // Checks run in screen order, so only the first missing field is reported per tap.
                if (TextUtils.isEmpty(equipment)) {
                    Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(factory)) {
                    Toast.makeText(this, "请输入生产厂家", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(type)) {
                    Toast.makeText(this, "请输入设备型号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(buyDate)) {
                    Toast.makeText(this, "请选择购买日期", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(this, "请输入报修原因", Toast.LENGTH_SHORT).show();
                } else {
                    saveRepair(equipment, factory, type, reason);
                }
                break;
            default:
                break;
        }
    }

    // 选择购买日期，格式yyyy-MM-dd
    private void chooseDate() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog starts from the last chosen date, or from the current date before one is
        // chosen, using the first three values getYMDArray returns for the '-' separated text.
        int[] date = DateUtils.getYMDArray(TextUtils.isEmpty(buyDate) ? DateUtils.getCurrentDate() : buyDate, "-");
        DateDialog dialog = new DateDialog(this, new DateDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String year, String month, String day, DateDialog.CallBacks back) {
                // Month and day are parsed and zero-padded, so month "3" and day "7" become 03 and
                // 07, while the year text is used as given. Locale.US keeps ASCII digits whatever
                // the device locale is, and non-numeric month or day text would throw here.
                buyDate = String.format(Locale.US, "%s-%02d-%02d", year, Integer.parseInt(month), Integer.parseInt(day));
                // back.execute() runs the second callback, which copies buyDate into the text
                // view, so the field shows exactly the string that will be sent.
                back.execute();
            }
        }, new DateDialog.CallBacks() {
            @Override
            public void execute() {
                mBuyDate.setText(buyDate);
            }
        }, date[0], date[1], date[2], dm.widthPixels, dm.heightPixels, "购买日期", 1);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void saveRepair(String equipment, String factory, String type, String reason) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The reporting user comes from stored preferences, not from the form.
        map.put("reporteUserId", new SharedPreferencesUtil(this).getString("user_id"));
        map.put("equipment", equipment);
        map.put("equipmentFactory", factory);
        map.put("equipmentType", type);
        map.put("buyDate", buyDate);
        map.put("reporteReason", reason);
        XUtil.Post(AppConfig.getSaveRepair(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The message is toasted before the result check, so success and failure both
                    // show the server's text; if message is missing, getString throws and the
                    // result check is skipped too.
                    Toast.makeText(RepairsDetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("result") == 1) {
                        // RESULT_OK is set only here; on any other result the form stays open with
                        // its inputs kept for another try.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // Any network error shows the timeout text and leaves the inputs as they were.
                Toast.makeText(RepairsDetailActivity.this, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
