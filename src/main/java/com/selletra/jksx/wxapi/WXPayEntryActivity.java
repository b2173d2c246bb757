/*
 * Receives the SDK's result intent after a payment; IWXAPI.handleIntent dispatches it to onResp. A
 * successful pay response shows a toast and calls the page registered with setPayFinish, which is
 * held only weakly, and every response then closes the activity. payReq turns the server's order
 * JSON into the SDK's pay request.
 */
package com.selletra.jksx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 微信支付结果页：微信付款后打开本页并带回结果（PaymentActivity把支付订单交给微信）。
 * 付款成功时通知登记的WXPayFinish（赛事详情页），然后关闭本页。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    /**
     * 付款成功后要关闭的页面
     */
    public interface WXPayFinish {
        void PayFinish();
    }

    /**
     * 弱引用，登记的页面关闭后不被留住
     */
    private static WeakReference<WXPayFinish> payFinish;

    private IWXAPI api;

    /**
     * 服务器给的支付订单（pay.jhtml、orderPay.jhtml）做成交给微信的支付请求
     */
    public static PayReq payReq(JSONObject pay) {
        PayReq req = new PayReq();
        // optString gives an empty string for a missing key, so a partial order still builds a
        // request.
        req.appId = pay.optString("appId");
        req.partnerId = pay.optString("partnerId");
        req.prepayId = pay.optString("prepayId");
        req.nonceStr = pay.optString("nonceStr");
        req.timeStamp = pay.optString("timeStamp");
        req.packageValue = pay.optString("packageValue");
        req.sign = pay.optString("sign");
        return req;
    }

    /**
     * 登记付款成功后要通知的页面，后登记的替换先登记的
     */
    public static void setPayFinish(WXPayFinish finish) {
        payFinish = new WeakReference<WXPayFinish>(finish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        // 没有微信带回的结果时直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest result intent when the running activity is handed
        // a new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "errCode:" + resp.errCode);
        // Responses of other types get no toast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                // The registered page may already be collected, in which case get() returns null
                // and nothing is notified.
                WXPayFinish finish = payFinish == null ? null : payFinish.get();
                if (finish != null) {
                    finish.PayFinish();
                }
            } else {
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        }
        // Closes on every response, whatever its type or error code.
        finish();
    }
}
