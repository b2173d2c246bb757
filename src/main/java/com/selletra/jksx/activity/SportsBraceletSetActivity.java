/*
 * Lets the user configure a step bracelet, covering the sedentary reminder, the incoming-call
 * option and a daily alarm, and pushes each change to the device over BLE through
 * WriteCommandToBLE. On create, xUtils injection binds the views. initView then restores the
 * switches and labels from SharedPreferencesUtil keys and only after that attaches listeners, so
 * only user changes send commands. Each switch listener sends a command and writes its flag back
 * to the same keys. A time picker updates the cached alarm hour and minutes. A dialog edits the
 * sedentary interval, which the sedentary switch later reads back from its label.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.view.TimePickerFragment;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.GlobalVariable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 运动手环-设置
 */
@ContentView(R.layout.activity_sports_bracelet_set)
public class SportsBraceletSetActivity extends BaseActivity {

    private static final String TAG = SportsBraceletSetActivity.class.getSimpleName();
    /**
     * Holds this screen's own keys (sedentary, brighten, clock, sedentary_num, hour, minutes),
     * separate from the raw SettingSP preferences in sp.
     */
    private SharedPreferencesUtil sharedPreferences;
    private WriteCommandToBLE mWriteCommand;
    private SharedPreferences.Editor  editor;
    private Context mContext; // 上下文

    @ViewInject(R.id.tv_sit)
    private TextView tvSit;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.sc_sit)
    private Switch mSit;
    @ViewInject(R.id.sc_call)
    private Switch mCall;
    @ViewInject(R.id.sc_time)
    private Switch mTime;
    /**
     * Cached alarm time. It is loaded in initView, replaced by the picker and read by the alarm
     * switch listener, so the switch always sends the last picked or stored time.
     */
    private int hour;
    private int minutes;
    /**
     * Read once in onCreate and not refreshed while the screen stays open. Only the sedentary
     * enable path consults it.
     */
    private boolean ble_connecte;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the @ViewInject fields stay null until injected. It
        // also registers the @Event onClick handler.
        x.view().inject(this);

        sharedPreferences = new SharedPreferencesUtil(this);

        mContext = getApplicationContext();
        sp = mContext. getSharedPreferences(GlobalVariable.SettingSP,Context.MODE_PRIVATE);
        editor = sp.edit();

        mWriteCommand = new WriteCommandToBLE(getApplicationContext());

        // Defaults to false when the "ble_connected" key has never been written.
        ble_connecte = sp.getBoolean("ble_connected",false);

        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SportsBraceletSetActivity.class);
        // With SINGLE_TOP, an instance already on top of the task is reused instead of a second
        // copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Switch states are set before any listener is attached, so restoring them here fires no BLE
     * commands.
     */
    private void initView() {
        // 久坐提醒
        if (sharedPreferences.getBoolean("sedentary")) {
            mSit.setChecked(true);
        } else {
            mSit.setChecked(false);
        }
        // 来电接听
        if (!sharedPreferences.getBoolean("brighten")) {
            mCall.setChecked(true);
        } else {
            mCall.setChecked(false);
        }
        // 闹钟提醒
        if (sharedPreferences.getBoolean("clock")) {
            mTime.setChecked(true);
        } else {
            mTime.setChecked(false);
        }

        // 久坐时间（分钟），未设置时为布局中的60
        if (sharedPreferences.getInt("sedentary_num") != 0) {
            tvSit.setText(sharedPreferences.getInt("sedentary_num") + "");
        }

        // A stored 0 for both is treated below as no alarm time set, so midnight itself cannot be
        // shown on the label.
        hour = sharedPreferences.getInt("hour");
        minutes = sharedPreferences.getInt("minutes");

        // The label shows a time unless nothing (0:00) is stored, in which case it keeps the
        // layout's text.
        if (hour != 0 || minutes != 0) {
            tvTime.setText(hour + "时" + minutes + "分");
        }

        // 久坐提醒，开关监听
        mSit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (ble_connecte){
                    Log.i(TAG, "久坐开启");
                    // The interval comes from the label text, which onClick only sets to digit
                    // strings above 30. For example, a label of "45" sends (1, 45).
                    mWriteCommand.sendSedentaryRemindCommand(1, Integer.parseInt(tvSit.getText().toString()));
                    sharedPreferences.putBoolean("sedentary", true);
                    }else {
                        Toast.makeText(mContext, "未连接蓝牙", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i(TAG, "久坐关闭");
                    // Disabling sends (0, 0) and skips the connection check that enabling
                    // performs.
                    mWriteCommand.sendSedentaryRemindCommand(0, 0);
                    sharedPreferences.putBoolean("sedentary", false);
                }
            }
        });


        // 来电接听，开关监听
        mCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The checked and unchecked commands differ only in the third argument and the
                    // first boolean, and the "brighten" flag is written opposite to the switch
                    // state.
                    mWriteCommand.sendStepLenAndWeightToBLE(160, 70, 3, 10000, true, false, 100);
                    sharedPreferences.putBoolean("brighten", false);
                } else {
                    mWriteCommand.sendStepLenAndWeightToBLE(160, 70, 1, 10000, false, false, 100);
                    sharedPreferences.putBoolean("brighten", true);
                }
            }
        });

        // 闹钟提醒，开关监听
        mTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i(TAG, "开启闹钟");
                    Log.i(TAG, hour + "时" + minutes + "分");
                    // Enable and disable send the same alarm values with only the boolean flipped.
                    // After picking 7:30, both calls pass hour 7 and minutes 30.
                    mWriteCommand.sendToSetAlarmCommand(1, (byte) 127, hour, minutes, true, 5);
                    sharedPreferences.putBoolean("clock", true);
                } else {
                    Log.i(TAG, "关闭闹钟");
                    mWriteCommand.sendToSetAlarmCommand(1, (byte) 127, hour, minutes, false, 5);
                    sharedPreferences.putBoolean("clock", false);
                }
            }
        });


        // 闹钟提醒，时间控件
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous subclass, so the picked time can update this activity's fields and
                // views directly.
                TimePickerFragment timePickerFrg = new TimePickerFragment() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.i(TAG, "选择的时间是：" + hourOfDay + ":" + minute);
                        hour = hourOfDay;
                        minutes = minute;
                        // Persisted immediately, so initView restores the new time on the next
                        // open even if the alarm is off.
                        sharedPreferences.putInt("hour", hour);
                        sharedPreferences.putInt("minutes", minutes);


                        tvTime.setText(hour + "时" + minutes + "分");

                        // Resends only when the alarm flag is set. Otherwise the new time reaches
                        // the device later, when the alarm switch is turned on and reads the
                        // cached fields.
                        if (sharedPreferences.getBoolean("clock")) {  //开启起床闹钟
                            Log.i(TAG, "开启闹钟");
                            Log.i(TAG, hour + "时" + minutes + "分");
                            mWriteCommand.sendToSetAlarmCommand(1, (byte) 127, hour, minutes, true, 5);
                            sharedPreferences.putBoolean("clock", true);
                        }
                    }
                };
                // Uses the platform fragment manager, so TimePickerFragment has to be a platform
                // DialogFragment.
                timePickerFrg.show(getFragmentManager(), "timePickerFrg");

            }
        });
    }


    @Event(value = {R.id.tv_sit, R.id.ib_left_top_bar}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.tv_sit:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_edittext, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
                editText.setHint("请输入久坐提醒时间...");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            // Empty handler: the dialog just closes and nothing is stored.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // positive按钮（一般完成操作）
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String remark = editText.getText().toString();
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // A failure to hide the keyboard is only printed and does not
                                    // stop validation of the input.
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // isDigitsOnly rejects signs and spaces, so "-40" and " 40" get
                                // the format toast, as do more than nine digits, which might not
                                // fit an int.
                                if (!TextUtils.isEmpty(remark) && TextUtils.isDigitsOnly(remark) && remark.length() < 10) {
                                    // Trace: "45" is above 30, so it is stored and shown. "30"
                                    // fails the check and gets the over-30-minutes toast. "abc" or
                                    // an empty field gets the format toast.
                                    int remarks = Integer.valueOf(remark).intValue();
                                    if (remarks > 30) {
                                        // Only the label and preference change here. A sedentary
                                        // reminder that is already on keeps its old interval until
                                        // the switch is toggled again.
                                        sharedPreferences.putInt("sedentary_num", Integer.parseInt(remark));
                                        tvSit.setText(remark);
                                    } else {
                                        Toast.makeText(SportsBraceletSetActivity.this, "请确保超过30分钟的时间", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(SportsBraceletSetActivity.this, "请输入正确的久坐时间", Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
                builder.show();
                break;
        }
    }
}
