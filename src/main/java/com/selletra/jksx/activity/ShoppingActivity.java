/*
 * Shows a shop front page: a carousel of adverts and a list of goods loaded by one request when
 * the screen is created, with the cart, search and category screens reachable from the top bar.
 * initView shows the progress dialog, binds the adapter to Goods and calls loadData. The reply
 * fills ImageUri, Uri and Goods and builds the carousel at once, then sends handler a message one
 * second later. The handler either shows the carousel and list and hides the placeholder, or does
 * the reverse, and it closes the dialog in both cases. Nothing reloads the data after creation.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.ShoppingAdapter;
import com.selletra.jksx.bean.Shopping;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.Advertisements;
import com.selletra.jksx.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能描述：健身商店商品展示页面
 */
@ContentView(R.layout.activity_shopping)
public class ShoppingActivity extends BaseActivity {
    //标签
    private static final String TAG = ShoppingActivity.class.getSimpleName();
    //更新UI
    private static final int LOAD_DATA_OK = 1;
    /**
     * Sent for an empty reply body, a result other than 1, a reply with no goods, or a failed
     * request.
     */
    private static final int LOAD_DATA_NO = 2;

    @ViewInject(R.id.good_list_shopping_cart)
    private ImageView MyCart;

    //列表控件
    @ViewInject(R.id.lv_shopping)
    private MyListView listView;

    //进度条
    private ProgressDialog progressDialog;

    //商品分类
    @ViewInject(R.id.search_voice)
    private ImageView mGoodsClassify;

    //模拟的搜索框
    @ViewInject(R.id.search_input)
    private TextView search_input;

    //返回键
    @ViewInject(R.id.back_button)
    private ImageButton mIb;

    //图片轮播点击事件的跳转
    private List<String> ImageUri = new ArrayList<String>();//图片地址
    /**
     * The link for each advert sits at the same index as its image in ImageUri; both lists are
     * handed to the carousel together.
     */
    private List<String> Uri = new ArrayList<String>();//跳转地址

    /**
     * Backing list of the adapter; loadData appends to it in place, so the adapter sees the rows
     * after notifyDataSetChanged.
     */
    private List<Shopping.Data> Goods = new ArrayList<Shopping.Data>();

    //适配器
    private ShoppingAdapter adapter;

    //广告板块
    @ViewInject(R.id.llAdvertiseBoard_shopping)
    private LinearLayout llAdvertiseBoard;

    //无数据的处理
    @ViewInject(R.id.fl_shopping)
    private FrameLayout mFL;

    /**
     * Bound to the thread that creates the activity; every load outcome reaches the views through
     * it, one second after the reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter is told of the new rows first, so resetListViewHeight then measures
                // every row.
                case LOAD_DATA_OK:
                    //数据更新
                    adapter.notifyDataSetChanged();
                    //重置ListView高度（为了适应ScrollView）
                    resetListViewHeight();

                    //数据处理
                    if (llAdvertiseBoard.getVisibility() == View.GONE) {
                        llAdvertiseBoard.setVisibility(View.VISIBLE);
                    }

                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    if (mFL.getVisibility() == View.VISIBLE) {
                        mFL.setVisibility(View.GONE);
                    }

                    progressDialog.dismiss();
                    break;

                // The carousel may already hold adverts here, since it is built before the goods
                // are checked; it is hidden along with the list.
                case LOAD_DATA_NO:
                    progressDialog.dismiss();
                    if (llAdvertiseBoard.getVisibility() == View.VISIBLE) {
                        llAdvertiseBoard.setVisibility(View.GONE);
                    }

                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }

                    if (mFL.getVisibility() == View.GONE) {
                        mFL.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShoppingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        //初始化进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // The dialog is shown before the request starts and is closed only by the handler, on
        // success or failure.
        progressDialog.show();

        //绑定适配器
        adapter = new ShoppingAdapter(ShoppingActivity.this, Goods, R.layout.shopping_item);
        // The adapter is set before loadData so the rows appended by the reply have a list to
        // appear in.
        listView.setAdapter(adapter);
        //加载数据
        loadData();
    }

    /**
     * Each id opens another screen through that screen's static start method, except back_button,
     * which closes this one.
     */
    @Event(value = {R.id.back_button, R.id.good_list_shopping_cart, R.id.search_input, R.id.search_voice}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            //跳转到我的购物车页面
            case R.id.good_list_shopping_cart:
                ShoppingMyCart.start(ShoppingActivity.this);
                break;

            //返回键
            case R.id.back_button:
                //返回
                finish();
                break;

            //点击搜索栏
            case R.id.search_input:
                ShoppingSearchActivity.start(ShoppingActivity.this);
                break;

            //商品分类
            case R.id.search_voice:
                GoodsPage.start(ShoppingActivity.this);
                break;
        }
    }

    /**
     * 重置listview的高度，防止显示不完全
     */
    private void resetListViewHeight() {
        // Sums the natural heights of rows built fresh by adapter.getView and adds one divider
        // between each pair. Example: 4 rows of 200 px with a 1 px divider give 800 + 3 = 803 px.
        // It is called only after goods were added, so the count is at least one.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // 循环累加每个item的高度
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    //轮播部分
    private void initViews(List<String> mUrl, List<String> mLickUrl) {
        // Builds one carousel from the image and link lists and appends it to llAdvertiseBoard;
        // loadData runs once per creation, so the board gets one carousel.
        View view = null;
        LayoutInflater inflaters = LayoutInflater.from(this);
        Advertisements data = new Advertisements(this, true, inflaters, 2000, 2);
        view = data.initWebView(mUrl, mLickUrl);
        llAdvertiseBoard.addView(view);
    }

    /**
     * 功能描述 加载数据
     */
    private void loadData() {
        //1、加载网络数据
        Map<String, Object> map = new HashMap<String, Object>();
        // The request carries an empty parameter map.
        XUtil.Post(AppConfig.getShoppingIndex(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Shopping>() {
                    }.getType();
                    Shopping sp = gson.fromJson(result, type);
                    if (sp.getResult() == 1) {
                        for (Shopping.Adverts at : sp.getAdverts()) {
                            // Each image path is the preview base from AppConfig, then the fixed
                            // /600_270/ segment, then the advert's image name; for example, image
                            // x.png becomes base + "/600_270/x.png".
                            ImageUri.add(AppConfig.getPreviewPage1() + "/600_270/" + at.getImage());
                            Uri.add(at.getUrl());
                        }
                        // The carousel is built whenever result is 1, before the goods are checked
                        // and whatever that check finds.
                        initViews(ImageUri, Uri);
                        if (sp.getData() != null && sp.getData().size() > 0) {
                            for (Shopping.Data rs : sp.getData()) {
                                Goods.add(rs);
                            }
                            // Every outcome, success or not, is delivered with the same 1000 ms
                            // delay, so the dialog stays up at least a second after the reply.
                            handler.sendEmptyMessageDelayed(LOAD_DATA_OK, 1000);
                        } else {
                            // The toast appears at once; the placeholder appears only when the
                            // delayed message arrives.
                            Toast.makeText(ShoppingActivity.this, "抱歉，没有相关信息", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessageDelayed(LOAD_DATA_NO, 1000);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(LOAD_DATA_NO, 1000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(LOAD_DATA_NO, 1000);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "ex ---->" + ex);
                // The timeout toast appears at once, while the placeholder waits for the delayed
                // message like every other outcome.
                Toast.makeText(ShoppingActivity.this, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(LOAD_DATA_NO, 1000);
            }
        });
    }
}
