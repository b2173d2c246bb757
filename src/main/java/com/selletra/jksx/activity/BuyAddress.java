/*
 * Edits or creates one delivery address. The screen is prefilled from a comma-joined "info" extra,
 * the user picks a region on a second screen and types street, name and phone, and the form is
 * posted to the save-address endpoint. start() packs the extra, initView() unpacks it into the
 * views and addressId, and onClick() drives both the inline editing and the save. UploadData()
 * sends the values that onClick() last read. When the server answers with result 1, the screen
 * returns RESULT_OK to its caller and closes; any other outcome leaves it open.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.my_set_buyaddress)
public class BuyAddress extends BaseActivity {
    private static final String TAG = BuyAddress.class.getSimpleName();
    /**
     * Read from the shared preferences key user_id in initView() and sent with every save.
     */
    private String userId;

    @ViewInject(R.id.my_set_buyaddress_sheng)
    private TextView shengText;//地区选择

    @ViewInject(R.id.my_set_buyaddress_name)
    private EditText nameText;//姓名


    @ViewInject(R.id.my_set_buyaddress_phone)
    private EditText phoneText;//电话号码

    @ViewInject(R.id.my_set_buyaddress_jiequ)
    private EditText jiequText;//街区

    @ViewInject(R.id.my_set_buyaddress_sheng_linear)
    private LinearLayout shengLinear;

    @ViewInject(R.id.my_set_buyaddress_jiequ_linear)
    private LinearLayout jiequLinear;

    @ViewInject(R.id.my_set_buyaddress_jiequ_text)
    private TextView jiequTextView;

    @ViewInject(R.id.my_set_buyaddress_name_linear)
    private LinearLayout nameLinear;

    @ViewInject(R.id.my_set_buyaddress_name_text)
    private TextView nameTextView;

    @ViewInject(R.id.my_set_buyaddress_phone_linear)
    private LinearLayout phoneLinear;

    @ViewInject(R.id.my_set_buyaddress_phone_text)
    private TextView phoneTextView;

    @ViewInject(R.id.my_set_address_checkbox)
    private CheckBox checkBox;

    @ViewInject(R.id.my_set_buyaddress_address_btn)
    private Button postBtn;//保存按钮

    /**
     * Checkbox state captured when save is pressed, and sent as the remark field.
     */
    private Boolean bolCheck;

    /**
     * Snapshots of the four text fields taken when save is pressed; UploadData() reads these, not
     * the views.
     */
    private String strSheng;
    private String strJiequ;
    private String strName;
    private String strPhone;
    /**
     * Sixth field of the info extra. It stays null when the screen opens without a full info
     * string, and is then put into the request map as null.
     */
    private String addressId;
    private SharedPreferencesUtil sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView() touches them, so injection runs first.
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("管理地址");
        initView();
    }

    /**
     * Callers pass either a region alone or the six-field string that initView() expects.
     * SINGLE_TOP reuses an instance already on top of the stack instead of stacking another.
     */
    public static void start(Context context, String info) {
        Intent intent = new Intent();
        intent.setClass(context, BuyAddress.class);
        intent.putExtra("info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Expected layout of info is region,street,name,phone,defaultFlag,addressId. For example
     * "R,S,N,P,true,7" fills all four fields, checks the box, makes it unclickable and sets
     * addressId to 7. A value containing a comma would shift every later field. With a single
     * piece, only the region label is set.
     */
    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        String infos = getIntent().getStringExtra("info");
        if (StringUtils.isNotEmpty(infos)) {
            String[] strInfos = infos.split(",");
            if (strInfos.length > 1) {
                shengText.setText(strInfos[0]);
                jiequText.setText(strInfos[1]);
                nameText.setText(strInfos[2]);
                phoneText.setText(strInfos[3]);
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text gives false.
                checkBox.setChecked(Boolean.parseBoolean(strInfos[4]));
                // A default address can't be unchecked here, while a non-default one stays
                // clickable so it can be made the default.
                checkBox.setClickable(Boolean.parseBoolean(strInfos[4]) ? false : true);
                addressId = strInfos[5];
            } else {
                shengText.setText(strInfos[0]);
            }
        }
    }

    @Event(value = {R.id.my_set_buyaddress_jiequ_linear, R.id.my_set_buyaddress_name_linear,
            R.id.my_set_buyaddress_phone_linear, R.id.my_set_buyaddress_sheng_linear, R.id.my_set_buyaddress_address_btn},
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_set_buyaddress_sheng_linear://跳转地区选择(省）
                // Request code 1 marks the region pick so onActivityResult() can tell it apart
                // from other results.
                Intent i = new Intent(this, AddressChoose.class);
                startActivityForResult(i, 1);
                break;
            // The three inline rows work the same way: the label row hides, and the matching edit
            // field appears and takes focus so typing goes into it.
            case R.id.my_set_buyaddress_jiequ_linear:
                jiequText.setVisibility(View.VISIBLE);
                jiequLinear.setVisibility(View.GONE);
                jiequText.setFocusable(true);
                jiequText.setFocusableInTouchMode(true);
                jiequText.requestFocus();
                break;
            case R.id.my_set_buyaddress_name_linear:
                nameText.setVisibility(View.VISIBLE);
                nameLinear.setVisibility(View.GONE);
                nameText.setFocusable(true);
                nameText.setFocusableInTouchMode(true);
                nameText.requestFocus();
                break;
            case R.id.my_set_buyaddress_phone_linear:
                phoneText.setVisibility(View.VISIBLE);
                phoneLinear.setVisibility(View.GONE);
                phoneText.setFocusable(true);
                phoneText.setFocusableInTouchMode(true);
                phoneText.requestFocus();
                break;
            case R.id.my_set_buyaddress_address_btn://保存
                strSheng = shengText.getText().toString();
                strJiequ = jiequText.getText().toString();
                strName = nameText.getText().toString();
                strPhone = phoneText.getText().toString();
                bolCheck = checkBox.isChecked();
                postBtn.requestFocus();
                postBtn.setFocusable(true);
                postBtn.setFocusableInTouchMode(true);
                // All four text values are required and the checkbox is not. Whitespace-only text
                // counts as filled, because TextUtils.isEmpty checks only for null or length zero.
                if (TextUtils.isEmpty(strSheng) || TextUtils.isEmpty(strJiequ) || TextUtils.isEmpty(strName) || TextUtils
                        .isEmpty(strPhone)) {
                    Toast.makeText(this, "请完善个人资料", Toast.LENGTH_SHORT).show();
                } else {
                    UploadData();
                }
                break;
        }
    }


    //页面返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored, so the views keep their current text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // The region chooser hands back its choice in the region extra; a missing
                        // extra gives null, which clears the label.
                        String region = intent.getStringExtra("region");
                        shengText.setText(region);
                    }
                    break;
                default:
                    // Any other request code refills the fields from the launch extra and
                    // preferences, replacing edits in every field that extra covers.
                    if (resultCode == RESULT_OK) {
                        initView();
                    }
                    break;
            }
        }
    }

    /**
     * Must run after onClick() has filled the str fields and bolCheck. It posts them under the
     * server's keys, with ssq carrying the region text and remark carrying the default flag as a
     * Boolean.
     */
    private void UploadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("addressId", addressId);
        map.put("contact", strName);
        map.put("mobile", strPhone);
        map.put("address", strJiequ);
        map.put("ssq", strSheng);
        map.put("remark", bolCheck);
        XUtil.Post(AppConfig.getSaveAddress(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body, a result other than 1, or a body that isn't JSON all leave the
                // screen open with no message to the user.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("result") == 1) {
                            // RESULT_OK reports the successful save to the opener before this
                            // screen closes.
                            setResult(RESULT_OK);
                            Toast.makeText(getBaseContext(), "保存收货地址成功", Toast.LENGTH_LONG).show();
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
                // Network failures are only logged, and the form stays as typed so the user can
                // press save again.
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
}
