/*
 * Edits the value-added-tax invoice profile: seven company fields are entered, each checked for
 * being non-empty, then saved to AppConfig.SaveReceipt() with receiptType "value_added_tax".
 * start() carries a receiptId and the existing values as extras, and initView fills the fields
 * from them when receiptId is non-empty. onClick copies the fields into the m* strings, and
 * upLoadData reads those strings. A response whose "result" is 1 sets RESULT_OK and closes the
 * screen. Any other outcome leaves the form open.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

@ContentView(R.layout.activity_added)
public class AddedActivity extends BaseActivity{
    private static final String TAG = AddedActivity.class.getSimpleName();
    @ViewInject(R.id.et_DWname)
    private EditTextWithDelete et_DWname;                //单位
    @ViewInject(R.id.et_content)
    private EditTextWithDelete et_content;               //内容
    @ViewInject(R.id.et_mark)
    private EditTextWithDelete et_mark;                  //识别号
    @ViewInject(R.id.et_address)
    private EditTextWithDelete et_address;               //注册地址
    @ViewInject(R.id.et_phone)
    private EditTextWithDelete et_phone;                 //注册电话
    @ViewInject(R.id.et_bank)
    private EditTextWithDelete et_bank;                  //银行
    @ViewInject(R.id.et_user)
    private EditTextWithDelete et_user;                  //银行账户
    @ViewInject(R.id.buton_added)
    private TextView button;
    /**
     * Read once in initView from the preference key "user_id"; the same value is sent with every
     * save from this screen.
     */
    private SharedPreferencesUtil sharedPreferences;
    private String userId;
    /**
     * mName to mUser hold a copy of the seven fields taken on each button press; upLoadData reads
     * these copies rather than the views, so it is only valid after onClick has filled them.
     */
    private String mName;
    private String mContent;
    private String mMark;
    private String mAddress;
    private String mPhone;
    private String mBank;
    private String mUser;
    /**
     * Null when the activity was started without the "receiptId" extra; it is still put into the
     * request map as is.
     */
    private String receiptId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because initView writes into the @ViewInject
        // fields, which stay null until inject runs.
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("增值税发票");
        initView();
    }

    /**
     * Launches with plain startActivity, which delivers no result to the caller; the setResult
     * call after a save only reaches a caller that launched this activity for a result.
     */
    public static void start(Context context,String companyTitle,String companyContent,String companySn,String companyAddress,String companyPhone,String companyBank,String companyAccount,String receiptId) {
        Intent intent = new Intent();
        intent.putExtra("receiptId",receiptId);
        intent.putExtra("companyTitle",companyTitle);
        intent.putExtra("companyContent",companyContent);
        intent.putExtra("companySn",companySn);
        intent.putExtra("companyAddress",companyAddress);
        intent.putExtra("companyPhone",companyPhone);
        intent.putExtra("companyBank",companyBank);
        intent.putExtra("companyAccount",companyAccount);
        intent.setClass(context, AddedActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        receiptId = getIntent().getStringExtra("receiptId");
        // Prefilling happens only for an existing receipt; with an empty or null receiptId the
        // form starts blank.
        if (!TextUtils.isEmpty(receiptId)){
            et_DWname.setText(getIntent().getStringExtra("companyTitle"));
            et_content.setText(getIntent().getStringExtra("companyContent"));
            et_mark.setText(getIntent().getStringExtra("companySn"));
            et_address.setText(getIntent().getStringExtra("companyAddress"));
            et_phone.setText(getIntent().getStringExtra("companyPhone"));
            et_bank.setText(getIntent().getStringExtra("companyBank"));
            et_user.setText(getIntent().getStringExtra("companyAccount"));
        }
    }

    /**
     * Bound by the inject call in onCreate; the switch handles only this one id.
     */
    @Event(value = {R.id.buton_added},type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.buton_added:
                mName = et_DWname.getText().toString();
                mContent = et_content.getText().toString();
                mMark = et_mark.getText().toString();
                mAddress = et_address.getText().toString();
                mPhone = et_phone.getText().toString();
                mBank = et_bank.getText().toString();
                mUser = et_user.getText().toString();
                // Fields are checked top to bottom, and only the first empty one gets a toast; for
                // example, with a name but no content the content prompt shows and nothing is
                // sent. TextUtils.isEmpty rejects only null or zero-length text, so a field of
                // spaces passes.
                if (TextUtils.isEmpty(mName)){
                    Toast.makeText(this,"请输入单位名称",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mContent)){
                    Toast.makeText(this,"请输入业务内容",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mMark)){
                    Toast.makeText(this,"请输入纳税人识别号",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mAddress)){
                    Toast.makeText(this,"请输入注册地址",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mPhone)){
                    Toast.makeText(this,"请输入注册电话",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mBank)){
                    Toast.makeText(this,"请输入开户银行",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mUser)){
                    Toast.makeText(this,"请输入银行账户",Toast.LENGTH_SHORT).show();
                }else {
                    upLoadData();
                }
                break;
        }
    }

    private void upLoadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("receiptId", receiptId);
        map.put("userId", userId);
        map.put("receiptType", "value_added_tax");
        map.put("companyTitle", mName);
        map.put("companySn",  mMark);
        map.put("companyAddress",  mAddress);
        map.put("companyPhone",  mPhone);
        map.put("companyBank", mBank);
        map.put("companyAccount", mUser);
        map.put("companyContent", mContent);
        // Map values are the copies taken in onClick, so edits made while the request is in flight
        // are not sent.
        XUtil.Post(AppConfig.SaveReceipt(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // An empty body is ignored silently, and the form stays open.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try{
                    JSONObject dataJson = new JSONObject(result);
                    // getInt throws JSONException if "result" is missing or not a number; the
                    // catch below only prints it, so the screen stays as it is.
                    int resut = dataJson.getInt("result");
                    if (resut == 1){
                        // Any result other than 1 falls through with no message, leaving the user
                        // on the form.
                        setResult(RESULT_OK);
                        Toast.makeText(AddedActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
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
