/*
 * Shows the event order summary that start passes in (theme, name, amount, cover image), and a tap
 * on pay posts the order id to the pay endpoint. A successful response's data object holds the
 * WeChat parameters, which sendPay hands to WeChat through WXPayEntryActivity.payReq before
 * finishing this screen whatever the outcome. Server failures toast the server's message and keep
 * the screen open, so the user can tap again.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.wxapi.WXPayEntryActivity;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.XUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 赛事付款：显示报名或购票订单，点"微信支付"向服务器要微信支付订单（pay.jhtml）再交给微信。
 * 结果由微信打开的WXPayEntryActivity接收；本页交出订单后关闭，未付款的订单留在"我的报名"/"我的购票"里。
 */
@ContentView(R.layout.activity_payment)
public class PaymentActivity extends BaseActivity {
    private static final String TAG = PaymentActivity.class.getSimpleName();

    @ViewInject(R.id.iv_pay_cover)
    private ImageView iv_cover;
    @ViewInject(R.id.tv_pay_theme)
    private TextView tv_theme;
    @ViewInject(R.id.tv_pay_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_pay_money)
    private TextView tv_money;

    /**
     * 报名的applyId或购票订单的id
     */
    private String id;

    /**
     * @param name  报名的组别或购票的票种
     * @param id    报名的applyId或购票订单的id
     */
    public static void start(Context context, String theme, String name, double money, String imageUri, String id) {
        Intent intent = new Intent();
        intent.putExtra("theme", theme);
        intent.putExtra("name", name);
        // money travels as a double extra and is read back with default 0, so a missing amount
        // shows as ￥0.0.
        intent.putExtra("money", money);
        intent.putExtra("imageUri", imageUri);
        intent.putExtra("id", id);
        intent.setClass(context, PaymentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        String imageUri = getIntent().getStringExtra("imageUri");
        // The cover is loaded from the preview host under the 600_320 path followed by the image
        // path; an empty path leaves the ImageView as the layout set it.
        if (!TextUtils.isEmpty(imageUri)) {
            new ImageLoadPicture(AppConfig.getPreviewPage1() + "/600_320/" + imageUri, iv_cover).getPicture2();
        }
        tv_theme.setText(getIntent().getStringExtra("theme"));
        tv_name.setText(getIntent().getStringExtra("name"));
        // A double prints in Java's default form, so 50 shows as ￥50.0 and 0.1 as ￥0.1.
        tv_money.setText("￥" + getIntent().getDoubleExtra("money", 0));
    }

    @Event(value = {R.id.ib_left_top_bar, R.id.tv_pay}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.tv_pay:
                LoadPay();
                break;
        }
    }

    /**
     * 向服务器要这笔订单的微信支付订单
     */
    private void LoadPay() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the id is sent; the amount shown on this screen is not part of the request.
        map.put("id", id);
        XUtil.Post(AppConfig.getPay(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("result") == 1) {
                        sendPay(json.getJSONObject("data"));
                    } else {
                        // getString throws when message is missing; that exception is caught below
                        // and only printed, so no toast appears in that case.
                        Toast.makeText(PaymentActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                // The screen stays open after a network error, so tapping pay again repeats the
                // request.
                Toast.makeText(PaymentActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 把支付订单交给微信，然后关闭本页
     */
    private void sendPay(JSONObject pay) {
        // optString yields an empty appId when the key is missing, and that empty id is still used
        // to create and register the API.
        String appId = pay.optString("appId");
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信，订单未支付", Toast.LENGTH_SHORT).show();
        } else if (!api.sendReq(WXPayEntryActivity.payReq(pay))) {
            Toast.makeText(this, "微信支付未能打开，订单未支付", Toast.LENGTH_SHORT).show();
        }
        // Every branch reaches finish, so a missing WeChat install or a failed send closes the
        // page with the order still unpaid, as the toasts say.
        finish();
    }
}
