/*
 * Runs a competition sign-up form: on start it posts the event id to fetch the selectable groups,
 * then lets the user fill text fields and pick group, sex, blood type, clothing size and birthday
 * from dialogs, and finally validates everything and posts the application. The group lists `item`
 * and `items` are filled by LoadCtData and read by the group picker; the picker dialogs write the
 * fields that LoadData sends. The server's reply decides whether the user goes on to
 * PaymentActivity or SignUpActivity, and the form closes either way once the reply carries order
 * data. Group choices appear only after the fetch in initView has answered.
 */
package com.selletra.jksx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CTitem;
import com.selletra.jksx.bean.CompApplyOrder;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DateDialog;
import com.selletra.jksx.utils.DateUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply)
public class ApplyActivity extends BaseActivity {
    private static final String TAG = ApplyActivity.class.getSimpleName();

    @ViewInject(R.id.et_sfz)
    private EditTextWithDelete et_sfz;

    @ViewInject(R.id.rl_selectGame)
    private RelativeLayout rl_selectGame;

    @ViewInject(R.id.rl_clothing)
    private RelativeLayout rl_clothing;

    @ViewInject(R.id.rl_blood)
    private RelativeLayout rl_blood;

    @ViewInject(R.id.rl_birthday)
    private RelativeLayout rl_birthday;

    @ViewInject(R.id.rl_sex)
    private RelativeLayout rl_sex;

    @ViewInject(R.id.tv_selectGame)
    private TextView tv_selectGame;

    @ViewInject(R.id.tv_blood1)
    private TextView tv_blood;

    @ViewInject(R.id.tv_sex1)
    private TextView tv_sex;

    @ViewInject(R.id.tv_clothing1)
    private TextView tv_clothing;

    @ViewInject(R.id.et_name)
    private EditTextWithDelete et_name;

    @ViewInject(R.id.tv_apply)
    private TextView mButton;

    @ViewInject(R.id.et_phone)
    private EditTextWithDelete et_phone;

    @ViewInject(R.id.et_address)
    private EditTextWithDelete et_address;

    @ViewInject(R.id.et_linkman)
    private EditTextWithDelete et_linkman;

    @ViewInject(R.id.et_linkmanPhone)
    private EditTextWithDelete et_linkmanPhone;

    @ViewInject(R.id.et_mail)
    private EditTextWithDelete et_mail;

    @ViewInject(R.id.tv_birthday1)
    private TextView tv_birthday;

    /**
     * The m-prefixed strings are read from the text fields at submit time, while imageUri, theme
     * and id come from the launching Intent.
     */
    private String mName, mPhone, mSfz, mAddress, mLinkman, mLinkmanPhone, imageUri, mMail, theme, id;

    private SharedPreferencesUtil sharedPreferences;

    private String userId;

    /**
     * All three at zero means no date has been picked yet, which makes queryTrack seed the dialog
     * with today's date.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    /**
     * Sex starts at the first option, so it is never empty and submit does not check it even if
     * the sex dialog was never opened.
     */
    private String Sex = "男";

    /**
     * money, groupId, compId and selectGame are written together when a group is picked;
     * selectGame staying empty is what blocks submit when no group was chosen.
     */
    private Double money = 0.0;
    private String groupId, compId, blood, birthday, clothing, selectGame;

    /**
     * The two lists stay in step, index for index: `items` holds the labels shown in the dialog
     * and `item` the matching entries, so a dialog index picks the right entry.
     */
    private List<CTitem.Data> item = new ArrayList<>();
    private List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which reads and configures the injected views.
        x.view().inject(this);
        initView();
    }

    /**
     * The extras set here are the ones initView reads back; if one is missing, getStringExtra
     * returns null for it.
     */
    public static void start(Context context, String id, String theme, String uri) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("theme", theme);
        i.putExtra("imageUri", uri);
        i.setClass(context, ApplyActivity.class);
        context.startActivity(i);
    }

    private void initView() {

        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        imageUri = getIntent().getStringExtra("imageUri");
        theme = getIntent().getStringExtra("theme");
        id = getIntent().getStringExtra("id");
        et_mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Restricts the ID-number field to the characters of the can_input string resource, while
        // getInputType keeps a plain text keyboard.
        et_sfz.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getResources().getString(R.string.can_input).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });

        // Load the selectable competition groups
        LoadCtData();
    }

    @Event(value = {R.id.ib_left_top_bar, R.id.tv_apply, R.id.rl_selectGame, R.id.rl_birthday, R.id.rl_blood, R.id.rl_sex, R.id.rl_clothing}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_left_top_bar:
                ApplyActivity.this.finish();
                break;

            case R.id.rl_selectGame:
                AlertDialog.Builder builder = new AlertDialog.Builder(ApplyActivity.this);
                // Labels are copied when the dialog opens, so if the group fetch has not answered
                // yet or failed, the dialog has no entries.
                final String[] gameNames = items.toArray(new String[items.size()]);
                builder.setItems(gameNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_selectGame.setText(gameNames[which]);
                        Log.i(TAG, "which:" + which);
                        // `which` indexes `item` directly, which holds only because LoadCtData
                        // adds to both lists in the same order.
                        selectGame = item.get(which).getName();
                        money = item.get(which).getMoney();
                        groupId = item.get(which).getGroupId();
                        compId = item.get(which).getCompId();
                        Log.i(TAG, "groupId:" + groupId);
                        Log.i(TAG, "compId:" + compId);
                        Log.i(TAG, "money:" + String.valueOf(money));
                        Log.i(TAG, "selectGame:" + selectGame);
                    }
                });
                builder.show();
                break;
            case R.id.rl_birthday:
                queryTrack();
                break;
            case R.id.rl_sex:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ApplyActivity.this);
                final String[] sex = {"男", "女"};
                builder1.setItems(sex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_sex.setText(sex[which]);
                        Sex = sex[which];
                    }
                });
                builder1.show();
                break;
            case R.id.rl_blood:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ApplyActivity.this);
                // Index 0 is a prompt, not a blood type; picking it sets the field back to null
                // and grays the text, so validation rejects it again.
                final String[] blood = {"请选择血型", "A", "B", "AB", "O"};
                builder2.setItems(blood, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_blood.setTextColor(getResources().getColor(R.color.black_25));
                        tv_blood.setText(blood[which]);
                        ApplyActivity.this.blood = blood[which];
                        if (blood[which].equals("请选择血型")) {
                            ApplyActivity.this.blood = null;
                            tv_blood.setTextColor(getResources().getColor(R.color.gray_text_2));
                        }
                    }
                });
                builder2.show();
                break;
            case R.id.rl_clothing:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(ApplyActivity.this);
                // As with blood type, the leading prompt resets clothing to null and restores the
                // gray hint color.
                final String[] clothing = {"请选择服装号码", "M", "L", "XL", "XXL", "XXXL", "S"};
                builder3.setItems(clothing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_clothing.setTextColor(getResources().getColor(R.color.black_25));
                        tv_clothing.setText(clothing[which]);
                        ApplyActivity.this.clothing = clothing[which];
                        if (clothing[which].equals("请选择服装号码")) {
                            tv_clothing.setTextColor(getResources().getColor(R.color.gray_text_2));
                            ApplyActivity.this.clothing = null;
                        }
                    }
                });
                builder3.show();
                break;
            case R.id.tv_apply:
                //发送信息
                mName = et_name.getText().toString();
                mSfz = et_sfz.getText().toString();
                mPhone = et_phone.getText().toString();
                mMail = et_mail.getText().toString();
                mAddress = et_address.getText().toString();
                mLinkman = et_linkman.getText().toString();
                mLinkmanPhone = et_linkmanPhone.getText().toString();
                // Checks run in a fixed order and stop at the first empty value, showing one
                // toast; LoadData is reached only when every field has a value. selectGame,
                // birthday, blood and clothing come from dialogs rather than text fields.
                if (TextUtils.isEmpty(selectGame)) {
                    Toast.makeText(this, "请选择比赛项目", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mName)) {
                    Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mSfz)) {
                    Toast.makeText(this, "请填写身份证", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(birthday)) {
                    Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(this.blood)) {
                    Toast.makeText(this, "请选择血型", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(this.clothing)) {
                    Toast.makeText(this, "请选择服装号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mMail)) {
                    Toast.makeText(this, "请填写电子邮箱", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mAddress)) {
                    Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mLinkman)) {
                    Toast.makeText(this, "请填写紧急联系人", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mLinkmanPhone)) {
                    Toast.makeText(this, "请填写联系人电话", Toast.LENGTH_SHORT).show();
                } else {
                    LoadData();
                }
                break;
        }
    }

    /**
     * Puts the current form state into a map and posts it. Inside this method, blood and clothing
     * name the fields set by the dialogs, since no local variables hide them here.
     */
    private void LoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        Log.i(TAG, "money:" + money);
        map.put("compId", compId);
        map.put("compTheme", theme);
        map.put("groupId", groupId);
        map.put("gruopName", selectGame);
        map.put("applyName", mName);
        map.put("applyPhone", mPhone);
        map.put("applyIdcard", mSfz);
        map.put("applySex", Sex);
        map.put("applyAddress", mAddress);
        map.put("applyBlood", blood);
        map.put("applyEmail", mMail);
        map.put("sosLinkMan", mLinkman);
        map.put("sosLinkPhone", mLinkmanPhone);
        map.put("dressCode", clothing);
        map.put("money", money);
        map.put("userId", userId);
        XUtil.Post(AppConfig.getApplyComp(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                Gson gson = new Gson();
                Type type = new TypeToken<CompApplyOrder>() {
                }.getType();

                // Parses the whole reply as CompApplyOrder; a result of 1 means the server
                // accepted the application.
                CompApplyOrder appOrder = gson.fromJson(result, type);

                if (appOrder.getResult() == 1) {
                    if (appOrder.getData() != null) {
                        // The fee returned by the server decides the route: 50.0 opens
                        // PaymentActivity with the new applyId and the image passed in at launch,
                        // while 0.0 or 0.5 shows success and opens SignUpActivity.
                        if (appOrder.getData().getMoney() >= 1) {
                            PaymentActivity.start(ApplyActivity.this, appOrder.getData().getCompTheme(), appOrder.getData().getGruopName(),
                                    appOrder.getData().getMoney(), imageUri, appOrder.getData().getApplyId());
                        } else {
                            Toast.makeText(ApplyActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                            SignUpActivity.start(ApplyActivity.this);
                        }
                        // Closes the form after either route so Back does not return to a
                        // submitted form; when result is 1 but data is null, nothing happens and
                        // the form stays open.
                        finish();
                    }
                } else {
                    // Any result other than 1 is reported with this single message, whatever the
                    // server's actual reason.
                    Toast.makeText(ApplyActivity.this, "此用户手机号和身份证已存在报名信息", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure on submit is only logged, so the user gets no feedback and can
                // press submit again.
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }

    /**
     * 弹出日期
     */
    private void queryTrack() {
        // times stays null once a date has been picked, so reopening the dialog starts from the
        // last chosen date instead of today.
        int[] times = null;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (year == 0 && month == 0 && day == 0) {
            // Splits today's date on "-" into year, month and day integers, which then become the
            // dialog's starting values.
            times = DateUtils.getYMDArray(DateUtils.getCurrentDate(), "-");
        }
        if (times != null) {
            year = times[0];
            month = times[1];
            day = times[2];
        }
        DateDialog dateDialog = new DateDialog(ApplyActivity.this, new DateDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String yearTem, String monthTem,
                                          String dayTem, DateDialog.CallBacks callBacks) {
                Log.d("TGA", yearTem + monthTem + dayTem);
                // The dialog passes strings, so they are parsed into the shared fields before the
                // callback runs; execute reads these fields, so it has to come after them.
                year = Integer.parseInt(yearTem);
                month = Integer.parseInt(monthTem);
                day = Integer.parseInt(dayTem);
                String startTime = year + "年" + month + "月" + day + "日" + "0时" + "0分" + "0秒";
                String endTime = year + "年" + month + "月" + day + "日" + "23时" + "59分" + "59秒";
                callBacks.execute();
            }


        }, new DateDialog.CallBacks() {
            @Override
            public void execute() {
                // Builds the birthday without zero padding and with a trailing space: picking
                // 1990, 5, 3 gives "1990-5-3 ". The birthday field is not part of the map LoadData
                // posts.
                ApplyActivity.this.birthday = year + "-" + month + "-" + day + " ";
                tv_birthday.setText(year + "-" + month + "-" + day + " ");
            }
        }, year, month, day, screenWidth, screenHeight, "选择日期", 1);
        // Centers the dialog window on screen before it is shown; it can be dismissed by Back or
        // by touching outside.
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dateDialog.setCancelable(true);
        dateDialog.show();
    }


    /**
     * Posts the event id from the Intent and, on success, fills the parallel group lists. It is
     * called only from initView, and the lists are appended to, never cleared.
     */
    private void LoadCtData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        XUtil.Post(AppConfig.getToApplyComp(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty reply is skipped before Gson runs, so the lists stay empty and the
                // group picker opens with nothing in it.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CTitem>() {
                    }.getType();
                    CTitem ctItem = gson.fromJson(result, type);
                    if (ctItem.getResult() == 1) {
                        for (CTitem.Data rs : ctItem.getData()) {
                            item.add(rs);
                            // The label shows the name with the fee, e.g. name "10K" and money
                            // 80.0 give "10K （费用:80.0元）", while the raw entry goes into `item` at
                            // the same index.
                            items.add(rs.getName() + " （费用:" + rs.getMoney() + "元）");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // Unlike the submit error, a failed group fetch tells the user, since without it
                // no group can be chosen and submit can never pass validation.
                Toast.makeText(ApplyActivity.this, "网络连接失败,暂无项目选项,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
