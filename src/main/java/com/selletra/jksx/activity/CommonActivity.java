/*
 * Edits the normal invoice profile: a title and a person/company kind are saved to
 * AppConfig.SaveReceipt() with receiptType "normal". The kind sent is the type field, which
 * initView sets from an edited profile's extras and the radio listener then keeps in step with the
 * user's choice. onClick requires a non-empty title before LoadData posts. A response with
 * "result" equal to 1 sets RESULT_OK and finishes.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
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

@ContentView(R.layout.activity_common)
public class CommonActivity extends BaseActivity{
    private static final String TAG = CommonActivity.class.getSimpleName();
    @ViewInject(R.id.et_common)
    private EditTextWithDelete mEditText;
    @ViewInject(R.id.radioGroup)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.buton_common)
    private TextView buton_common;
    @ViewInject(R.id.radioButton1)
    private RadioButton button1;
    @ViewInject(R.id.radioButton2)
    private RadioButton button2;
    private SharedPreferencesUtil sharedPreferences;
    /**
     * Taken once in initView from the preference key "user_id" and sent with every save.
     */
    private String userId;
    /**
     * Sent as receiptKind. It starts as "person", takes the kind of an edited profile, and then
     * changes only when the radio listener below fires.
     */
    private String type = "person";
    private String receiptId,receiptTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("普通发票");
        initView();
    }

    /**
     * Puts no extras, so a screen opened this way has a null receiptId, shows no prefilled title
     * and starts with type "person".
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CommonActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        receiptId = getIntent().getStringExtra("receiptId");
        // This runs before the radio listener is registered, so these setChecked calls do not pass
        // through it, and type is set here.
        if (!TextUtils.isEmpty(receiptId)){
            mEditText.setText(getIntent().getStringExtra("receiptTitle"));
            // For a kind of "company", the button and type are both set here. A kind matching
            // neither string leaves the buttons as the layout has them and type stays "person".
            if (getIntent().getStringExtra("receiptKind").equals("person")){
                button1.setChecked(true);
            }else if (getIntent().getStringExtra("receiptKind").equals("company")){
                Log.i(TAG,"111");
                button2.setChecked(true);
                type = "company";
            }
        }

        // Only a change of checked button reaches this listener; it maps each of the two radio ids
        // to the kind string sent in LoadData.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioButton1:
                        type = "person";
                        break;
                    case R.id.radioButton2:
                        type = "company";
                        break;
                }
            }
        });
    }

    @Event(value = {R.id.buton_common}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.buton_common:
                receiptTitle = mEditText.getText().toString();
                // Only the title is checked, and only for being null or zero length; the kind
                // always has a value, because type starts as "person".
                if (TextUtils.isEmpty(receiptTitle)){
                    Toast.makeText(this,"请输入发票抬头",Toast.LENGTH_LONG).show();
                }else {
                    LoadData();
                }
                break;
        }
    }

    /**
     * Every value is read at call time: the title copied in onClick, the current type and the
     * receiptId from the intent.
     */
    private void LoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("receiptKind", type);
        map.put("receiptTitle", receiptTitle);
        map.put("receiptType", "normal");
        // A new profile sends null here, because receiptId comes only from the intent.
        map.put("receiptId", receiptId);
        Log.i(TAG,"userId:"+userId);
        Log.i(TAG,"type:"+type);
        Log.i(TAG,"receiptTitle:"+receiptTitle);
        XUtil.Post(AppConfig.SaveReceipt(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try{
                    JSONObject dataJson = new JSONObject(result);
                    // A missing or non-numeric "result" throws JSONException, which is printed;
                    // the form stays open, as it does for any value other than 1.
                    int resut = dataJson.getInt("result");
                    if (resut == 1){
                        setResult(RESULT_OK);
                        Toast.makeText(CommonActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
}
