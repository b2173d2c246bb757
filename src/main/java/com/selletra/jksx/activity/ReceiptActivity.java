/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and opens the screen for
 * adding one. initView binds the adapter to addressData and calls refresh. After 500 ms, refresh
 * puts the scroll view into its refreshing state, and the library then fires onPullDownToRefresh,
 * which runs LoadData. LoadData empties the list, posts the stored user_id to the address-list
 * endpoint, refills addressData from the parsed reply and sends one of three codes to handler,
 * which ends the refresh on the main thread. A RESULT_OK return from any screen started here runs
 * the same refresh again.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.ReceiptAdapter;
import com.selletra.jksx.bean.AddressInfo;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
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
 * 收货地址
 */
@ContentView(R.layout.activity_receipt)
public class ReceiptActivity extends BaseActivity{

    private static final String TAG = ReceiptActivity.class.getSimpleName();

    @ViewInject(R.id.myset_address_listView1)
    private MyListView listView;//地址列表
    private ReceiptAdapter adapter;

    @ViewInject(R.id.myset_address_linear)
    private LinearLayout myset_address_linear;
    @ViewInject(R.id.scrollView_repairs_data)
    private PullToRefreshScrollView pullToRefreshScrollView; // 滑动控件
    @ViewInject(R.id.fl_repairs)
    private FrameLayout mFL; // 最外层控件

    private SharedPreferencesUtil  sharedPreferences;
    private String userId;

    /**
     * Filled only by LoadData's success callback and cleared at the start of each load; the
     * adapter is built over it, and its size caps new addresses at 10.
     */
    private List<AddressInfo.data> addressData = new ArrayList<>();//地址

    /**
     * Codes sent from LoadData's callback to handler: OK means result 1 with at least one entry,
     * EMPTY means result 1 with a null or empty list, and NO covers any other result, an empty
     * body or a network error.
     */
    private static final int LOAD_DATA_OK   = 1;//加载成功有数据
    private static final int LOAD_DATA_NO   = 2;//加载数据失败
    private static final int LOAD_DATA_EMPTY   = 3;//加载成功没数据

    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_DATA_OK:
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    //刷新适配器
                    adapter.notifyDataSetChanged();
                    //停止刷新
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_NO:
                    if (mFL.getVisibility() == View.GONE){
                        mFL.setVisibility(View.VISIBLE);
                    }
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
                case LOAD_DATA_EMPTY:
                    if (mFL.getVisibility() == View.GONE){
                        mFL.setVisibility(View.VISIBLE);
                    }
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("收货地址");
        initView();
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes Android reuse the instance already at the top of the task
     * instead of stacking a second copy.
     */
    public static void start (Context context){
        Intent intent = new Intent();
        intent.setClass(context,ReceiptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        // userId is read once here and sent with every LoadData request.
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");

        adapter = new ReceiptAdapter(this, addressData, R.layout.adress_list_item);
        listView.setAdapter(adapter);

        // 滑动刷新控件
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 下拉
                        LoadData();
                    }

                    // Left empty, and every handler path sets the mode to pull-from-start, so the
                    // list is never loaded in pages.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 上拉
                    }
                });

        // Triggers the first load; without it the list stays empty until the user pulls down.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from the add screen (request 1) or from any
        // other screen started here reloads the whole list.
        if (resultCode == RESULT_OK && resultCode == RESULT_OK ){
            refresh();
        }
    }

    @Event(value = R.id.myset_address_linear, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.myset_address_linear://新增地址
                // The count comes from the last completed load; at 10 or more the add screen is
                // not opened and a long toast says at most 10 addresses can be created, so with 9
                // shown one more add is still allowed.
                if (addressData.size() >= 10){
                    //个数达到上限
                    Toast.makeText(this,"收货地址最多可创建10个",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(this, AddressChoose.class);
                    // The extra add=true and request code 1 open AddressChoose for a new address;
                    // its RESULT_OK reply comes back through onActivityResult.
                    i.putExtra("add",true);
                    startActivityForResult(i,1);
                }
                break;
        }
    }

    private void LoadData() {

        // Clearing and notifying first empties the visible list while the request runs, so a
        // reload never appends to the entries of the previous one.
        addressData.clear();
        adapter.notifyDataSetChanged();

        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);

        XUtil.Post(AppConfig.getAddressList(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG,"result ---->" + result);
                if (!TextUtils.isEmpty(result)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<AddressInfo>() {}.getType();
                    AddressInfo mgs = gson.fromJson(result, type);

                    // Entries are appended one by one to the emptied list before handler is told
                    // to redraw; result 1 with data null or of size 0 counts as empty, not as a
                    // failure.
                    if (mgs.getResult() == 1){
                        if (mgs.getData() != null && mgs.getData().size() > 0){
                            for (AddressInfo.data rs : mgs.getData()) {
                                addressData.add(rs);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_OK);
                        }else {
                            handler.sendEmptyMessage(LOAD_DATA_EMPTY);
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_NO);
                    }
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_NO);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG,"onError ---->" + ex);
                // Any failure, not only a timeout, shows this network-timeout toast, and
                // LOAD_DATA_NO then stops the spinner.
                Toast.makeText(ReceiptActivity.this, "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(LOAD_DATA_NO);
            }
        });

    }

    private void refresh() {
        // The mode is set before the delayed setRefreshing so the view refreshes from the top; the
        // Handler created here runs the Runnable on the current thread's looper after 500 ms.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 延迟0.5秒自动刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "刷新");
                pullToRefreshScrollView.setRefreshing();
            }
        }, 500);
    }
}
