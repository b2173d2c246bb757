/*
 * Loads one pending order by orderId and the stored user id, shows its code, amount and goods, and
 * keeps the server's pay object for the WeChat request. The pay button is enabled only in that
 * success branch, and its handler reads payParams, so loading must succeed before a tap works. A
 * tap builds an IWXAPI for the appId in those params, checks that WeChat is installed, registers
 * the app and sends the request that WXPayEntryActivity.payReq builds.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.wxapi.WXPayEntryActivity;
import com.selletra.jksx.adapter.WaitPayChildAdapter;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单支付：显示待付款订单的商品和金额，用微信支付。支付结果由微信回调，本页不改订单状态。
 */
@ContentView(R.layout.activity_order_pay)
public class OrderPayActivity extends BaseActivity {

    private static final String TAG = OrderPayActivity.class.getSimpleName();

    @ViewInject(R.id.tv_order_code)
    private TextView mCode;
    @ViewInject(R.id.tv_order_money)
    private TextView mMoney;
    @ViewInject(R.id.lv_order_goods)
    private MyListView listView;
    //微信支付：拿到支付参数后才可用
    @ViewInject(R.id.bt_wx_pay)
    private Button mPay;

    /**
     * Taken from the launching Intent, as start puts it there.
     */
    private String orderId;
    //服务器给的微信支付参数
    private JSONObject payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("订单支付");
        orderId = getIntent().getStringExtra("orderId");
        loadData();
    }

    public static void start(Context context, String orderId) {
        Intent intent = new Intent();
        intent.setClass(context, OrderPayActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("userId", new SharedPreferencesUtil(this).getString("user_id"));
        XUtil.Post(AppConfig.getOrderPay(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The response carries the order under data and the WeChat parameters under
                    // pay. A missing key throws JSONException, which is only printed and leaves
                    // the button disabled.
                    if (json.getInt("result") == 1) {
                        // data is serialised back to text so Gson can map it onto the same bean
                        // the pending-order rows use.
                        WaitPay.Data.Results order = new Gson().fromJson(json.getJSONObject("data").toString(),
                                WaitPay.Data.Results.class);
                        mCode.setText(order.getOrderCode());
                        mMoney.setText("￥" + order.getOrderMoney());
                        listView.setAdapter(new WaitPayChildAdapter(OrderPayActivity.this, order.getGoods(),
                                R.layout.wait_pat_child_item));
                        // payParams is set before the button is enabled, so an enabled button
                        // always has parameters behind it.
                        payParams = json.getJSONObject("pay");
                        mPay.setEnabled(true);
                    } else {
                        // optString returns an empty string when the server sends no message, so
                        // the toast can be blank.
                        Toast.makeText(OrderPayActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "ex ---->" + ex);
                // The screen stays open with the button disabled; loading is not retried.
                Toast.makeText(OrderPayActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Event(value = R.id.bt_wx_pay, type = View.OnClickListener.class)
    private void onClick(View view) {
        String appId = payParams.optString("appId");
        // The API object is created on each tap. registerApp runs only after the install check
        // passes, so nothing is registered when WeChat is absent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(appId);
        // A false return means the request could not be handed to WeChat; a true return only means
        // it was handed over, and this page stays open without changing the order.
        if (!api.sendReq(WXPayEntryActivity.payReq(payParams))) {
            Toast.makeText(this, "无法打开微信支付", Toast.LENGTH_SHORT).show();
        }
    }
}
