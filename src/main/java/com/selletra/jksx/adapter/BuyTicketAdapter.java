/*
 * Binds ticket-order rows and handles their actions. Each row shows the competition, time, buyer
 * and amount, and the order status decides which of four controls are visible: pay, cancel, delete
 * and a status label. Cancel and delete first ask for confirmation, then post an id to the server
 * through uploadData, which only toasts the server's message, and then call the isRefresh listener
 * so the owner can reload. Pay opens the payment screen with the order's values.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.PaymentActivity;
import com.selletra.jksx.bean.BuyTicket;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketAdapter extends CommonAdapter<BuyTicket.Data.Results> {
    private Context mcontext;
    private List<BuyTicket.Data.Results> list;
    private Button pay,cancel,delete;
    private Button data;
    private LinearLayout order;
    private LinearLayout layout;
    /**
     * Reload listener for cancel and delete; it must be set through setRefresh before either
     * dialog is confirmed, because the confirm handlers call it without a null check.
     */
    private isRefresh refresh;
    public void setRefresh(isRefresh refresh){
        this.refresh = refresh;
    }
    /**
     * Implemented by the owner of the list; getRefresh is called once per confirmed cancel or
     * delete.
     */
    public interface isRefresh{
         void getRefresh();
    }
    public BuyTicketAdapter(Context context, List<BuyTicket.Data.Results> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
        this.list = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final BuyTicket.Data.Results t, int position) {
        // The title is the theme followed by the ticket name in brackets, e.g. theme "Marathon"
        // and ticket "Adult" give "Marathon  (Adult)".
        helper.setText(R.id.ticket_competition,t.getCompTheme()+"  ("+t.getTicketName()+")");

        // Server times put a T between date and time, which is replaced by a space for display.
        // When the date is empty the view keeps its previous text.
        if (!TextUtils.isEmpty(t.getCreateDate())){
            helper.setText(R.id.ticket_time,t.getCreateDate().replace("T"," "));

        }
        helper.setText(R.id.ticket_name,t.getBuyerName());
        helper.setText(R.id.ticket_identity,t.getBuyerIdcord());
        helper.setText(R.id.ticket_phone,t.getBuyerPhone());
        helper.setText(R.id.ticket_money,"￥"+t.getMoney());
        layout = (LinearLayout)helper.getView(R.id.butTicket_pay);

        cancel = (Button)helper.getView(R.id.buyTicket_check);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("购票订单")
                        .setMessage("确认取消购票订单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling identifies the order by the order entity's orderId,
                                // so it needs a non-null order entity; the cancel button is shown
                                // only in the wait_pay state.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("orderId",t.getOrderEntity().getOrderId());
                                uploadData(AppConfig.CancelCompOrder(),map);
                                refresh.getRefresh();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();

            }
        });
        pay = (Button)helper.getView(R.id.buyTicket_ok);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is parsed as a double, so getMoney must hold a number such as "30.5";
                // an empty or non-numeric value throws NumberFormatException. The ticket's own id
                // goes as the last argument.
                PaymentActivity.start(mContext, t.getCompTheme(), t.getTicketName(), Double.parseDouble(t.getMoney()), null, t.getId());
            }
        });
        delete = (Button)helper.getView(R.id.buyTicket_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("购票订单")
                        .setMessage("确认删除购票订单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Deleting identifies the record by the ticket's own id, not by
                                // the orderId that cancel uses.
                                map.put("id",t.getId());
                                uploadData(AppConfig.DeleteBuy(),map);
                                refresh.getRefresh();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();


            }
        });
        data = (Button)helper.getView(R.id.buyTicket_data);

        // Visibility rules: wait_pay shows pay and cancel; cancel shows delete and the data label
        // "已取消"; success shows only the data label "已付款"; no order entity hides all four. Any
        // other status leaves the buttons as they were.
        if (t.getOrderEntity() != null) {
            // getOrderStatus must be non-null whenever an order entity exists, since equals is
            // called on it. Each change is guarded by the current state, so a control set to
            // INVISIBLE elsewhere stays that way; e.g. pay left INVISIBLE is not shown under
            // wait_pay.
            if (t.getOrderEntity().getOrderStatus().equals("wait_pay")) {
                if (pay.getVisibility() == View.GONE){
                    pay.setVisibility(View.VISIBLE);
                }
                if (cancel.getVisibility() == View.GONE) {
                    cancel.setVisibility(View.VISIBLE);
                }
                if (delete.getVisibility() == View.VISIBLE) {
                    delete.setVisibility(View.GONE);
                }
                if (data.getVisibility() == View.VISIBLE){
                    data.setVisibility(View.GONE);
                }
            }else if(t.getOrderEntity().getOrderStatus().equals("cancel")) {
                if (cancel.getVisibility() == View.VISIBLE) {
                    cancel.setVisibility(View.GONE);
                }
                if (pay.getVisibility() == View.VISIBLE) {
                    pay.setVisibility(View.GONE);
                }
                if (delete.getVisibility() == View.GONE) {
                    delete.setVisibility(View.VISIBLE);
                }
                if (data.getVisibility() == View.GONE){
                    data.setVisibility(View.VISIBLE);
                }
                // The label text is rewritten on each bind in the cancel and success states. In
                // wait_pay the label is hidden but keeps its last text.
                data.setText("已取消");
            }else if(t.getOrderEntity().getOrderStatus().equals("success")) {
                if (cancel.getVisibility() == View.VISIBLE) {
                    cancel.setVisibility(View.GONE);
                }
                if (pay.getVisibility() == View.VISIBLE) {
                    pay.setVisibility(View.GONE);
                }
                if (delete.getVisibility() == View.VISIBLE) {
                    delete.setVisibility(View.GONE);
                }
                if (data.getVisibility() == View.GONE){
                    data.setVisibility(View.VISIBLE);
                }
                data.setText("已付款");
            }
        }else {
            if (cancel.getVisibility() == View.VISIBLE) {
                cancel.setVisibility(View.GONE);
            }
            if (pay.getVisibility() == View.VISIBLE) {
                pay.setVisibility(View.GONE);
            }
            if (delete.getVisibility() == View.VISIBLE) {
                delete.setVisibility(View.GONE);
            }
            if (data.getVisibility() == View.VISIBLE){
                data.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the map to uri through XUtil. The outcome reaches the user only as a toast of the
     * server's message, whatever the result code. Nothing is returned to the caller.
     */
    private void uploadData(String uri,Map<String, Object> map){

        XUtil.Post(uri, map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i("abc","result ---->"+result);
                // An empty response shows nothing. The body must be JSON with an integer "result"
                // and a string "message"; a missing key throws JSONException, which is caught and
                // only logged.
                if (!TextUtils.isEmpty(result)){
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("result");
                        if (code == 1){
                            Toast.makeText(mContext,json.getString("message"),Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext,json.getString("message"),Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Request failures give the user no feedback, only this log line.
                Log.i("abc","onError ---->"+ex);
            }

        });

    }

}
