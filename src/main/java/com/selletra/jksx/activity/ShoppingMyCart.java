/*
 * Lists the current user's unpaid orders. onCreate reads the user id and nick name from shared
 * preferences and passes both, with the cart list, to WaitPayAdapter. It then calls loadData,
 * which posts the user id. Gson parses the reply into WaitPay, the results are appended to the
 * same list object the adapter was built with, and notifyDataSetChanged redraws. An empty cart, a
 * rejected request or a network error instead shows the overlay frame with a message.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.WaitPayAdapter;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的购物车：已下单还没付款的商品，每单可以去付款或取消。
 */
@ContentView(R.layout.activity_shopping_my_cart)
public class ShoppingMyCart extends BaseActivity {

    private static final String TAG = ShoppingMyCart.class.getSimpleName();

    @ViewInject(R.id.lv_cart)
    private MyListView listView;
    //购物车为空或加载失败时的提示
    @ViewInject(R.id.fl_cart)
    private FrameLayout mFL;
    @ViewInject(R.id.tv_bg)
    private TextView mTextView;

    private WaitPayAdapter adapter;
    /**
     * The list handed to the adapter; entries are added to this object and the field is never
     * reassigned, so the adapter keeps seeing them.
     */
    private List<WaitPay.Data.Results> cart = new ArrayList<WaitPay.Data.Results>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("我的购物车");
        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(this);
        String userId = sharedPreferences.getString("user_id");
        adapter = new WaitPayAdapter(this, cart, R.layout.wait_pay_item, userId, sharedPreferences.getString("nick_name"));
        listView.setAdapter(adapter);
        loadData(userId);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShoppingMyCart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void loadData(String userId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        XUtil.Post(AppConfig.getMyCart(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                // A blank reply returns without showing either rows or the overlay.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                WaitPay response = new Gson().fromJson(result, WaitPay.class);
                // Rows are added only when result is 1 and the results list is non-null and
                // non-empty; every other reply, including a refusal, gets the empty-cart text.
                if (response.getResult() == 1 && response.getData().getResults() != null
                        && response.getData().getResults().size() > 0) {
                    // addAll appends; loadData is called only from onCreate, so the list is still
                    // empty at this point.
                    cart.addAll(response.getData().getResults());
                    adapter.notifyDataSetChanged();
                } else {
                    mTextView.setText("购物车还是空的");
                    mFL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
                mTextView.setText("网络连接超时，请检查网络");
                mFL.setVisibility(View.VISIBLE);
            }
        });
    }
}
