/*
 * Shows one product fetched from the server and lets the user order it. onCreate reads the goods
 * id from the launching intent and the user id from shared preferences, then loadData posts the
 * goods id and fills the picture and text views from the reply. A click on the order button checks
 * the amount field and passes it to toOrder. toOrder posts user id, goods id and amount together
 * and, when the server accepts, opens OrderPayActivity with the returned order id. Both requests
 * report a network failure with the same toast.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情：一件商品的图片、名称、价格、销量和介绍；填好数量提交订单，然后去支付。
 */
@ContentView(R.layout.activity_shopping_details)
public class ShoppingDetails extends BaseActivity {

    private static final String TAG = ShoppingDetails.class.getSimpleName();

    @ViewInject(R.id.iv_goods_picture)
    private ImageView mPicture;
    @ViewInject(R.id.tv_goods_name)
    private TextView mName;
    @ViewInject(R.id.tv_goods_price)
    private TextView mPrice;
    @ViewInject(R.id.tv_goods_sell)
    private TextView mSell;
    @ViewInject(R.id.tv_goods_intro)
    private TextView mIntro;
    //购买数量
    @ViewInject(R.id.et_goods_amount)
    private EditText mAmount;
    //立即购买：商品加载出来之后才可用
    @ViewInject(R.id.bt_to_order)
    private Button mToOrder;

    private String goodsId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("商品详情");
        goodsId = getIntent().getStringExtra("goodsId");
        userId = new SharedPreferencesUtil(this).getString("user_id");
        loadData();
    }

    public static void start(Context context, String goodsId) {
        Intent intent = new Intent();
        intent.setClass(context, ShoppingDetails.class);
        intent.putExtra("goodsId", goodsId);
        // With SINGLE_TOP, starting this screen while it is already on top reuses that instance
        // instead of creating one, so onCreate, and with it the reading of goodsId, does not run
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 加载商品详情
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        XUtil.Post(AppConfig.getGoodsDetail(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws when "result" is missing or not a number, which lands in the
                    // catch below and leaves the views unfilled.
                    if (json.getInt("result") == 1) {
                        JSONObject goods = json.getJSONObject("data");
                        // The image address is the preview base, then the fixed segment
                        // "/600_600/", then the picture name; for example, a picture "p.jpg" gives
                        // base + "/600_600/p.jpg".
                        new ImageLoadPicture(AppConfig.getPreviewPage1() + "/600_600/" + goods.optString("picture"),
                                mPicture).getPicture();
                        mName.setText(goods.optString("goodsName"));
                        // Price and sales are shown as the server's text: price "25.5" becomes
                        // "￥25.5元" and sellSum "12" becomes "12人付款".
                        mPrice.setText("￥" + goods.optString("goodsPrice") + "元");
                        mSell.setText(goods.optString("sellSum") + "人付款");
                        mIntro.setText(goods.optString("intro"));
                        // This is the only place the button is enabled, so a failed or rejected
                        // load keeps it as the layout left it.
                        mToOrder.setEnabled(true);
                    } else {
                        // Any result other than 1 shows the server's own message and fills
                        // nothing.
                        Toast.makeText(ShoppingDetails.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "ex ---->" + ex);
                Toast.makeText(ShoppingDetails.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Event(value = R.id.bt_to_order, type = View.OnClickListener.class)
    private void onClick(View view) {
        String amount = mAmount.getText().toString();
        // Only an empty field is stopped here; any other text, such as "3", is posted as typed.
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, "请输入购买数量", Toast.LENGTH_SHORT).show();
            return;
        }
        toOrder(amount);
    }

    /**
     * 提交订单，成功后去支付这个订单
     */
    private void toOrder(String amount) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("goodsId", goodsId);
        map.put("amount", amount);
        XUtil.Post(AppConfig.getToOrder(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The server's message is shown whether the order succeeded or not.
                    Toast.makeText(ShoppingDetails.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("result") == 1) {
                        // Payment opens only on result 1; a missing "orderId" throws
                        // JSONException, caught below, so nothing opens.
                        OrderPayActivity.start(ShoppingDetails.this, json.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "ex ---->" + ex);
                Toast.makeText(ShoppingDetails.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
