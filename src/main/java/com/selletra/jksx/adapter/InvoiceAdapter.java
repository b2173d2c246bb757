/*
 * Lists a user's saved invoice entries and lets each be deleted or made the default through server
 * requests. convert fills the title and type from receiptType and sets the default checkbox. A
 * long press confirms and posts a delete; a checkbox tap confirms and calls setDefault. Both
 * replies are parsed as JSON, and only a "result" of 1 calls the refresh listener. The adapter
 * never edits its own list, so rows change only when the host reloads the data.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.Invoice;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceAdapter extends CommonAdapter<Invoice.Data> {
    private Context mcontext;
    /**
     * The host's reload hook, called after a delete or default request reports success.
     */
    private refresh listener;
    private CheckBox checkBox;
    private LinearLayout layout;
    private List<Invoice.Data> datas;

    public InvoiceAdapter(Context context, List<Invoice.Data> datas, int layoutId) {
        super(context, datas, layoutId);
        mcontext = context;
        this.datas = datas;
    }

    /**
     * Implemented by the host; isRefresh takes no arguments, so the host must fetch the invoice
     * list again itself.
     */
    public interface refresh {
        public void isRefresh();
    }

    /**
     * This must be set before any delete or default request succeeds, because listener is called without
     * a null check.
     */
    public void setListener(refresh listener) {
        this.listener = listener;
    }


    @Override
    public void convert(ViewHolder holder, final Invoice.Data t, int position) {

        // "value_added_tax" shows the company title and "normal" the receipt title; an empty or
        // other type leaves invoice_name as it was.
        if (!TextUtils.isEmpty(t.getReceiptType())) {//发票抬头
            if (t.getReceiptType().equals("value_added_tax")) {
                holder.setText(R.id.invoice_name, t.getCompanyTitle());
            } else if (t.getReceiptType().equals("normal")) {
                holder.setText(R.id.invoice_name, t.getReceiptTitle());
            }
        }

        // The same type test picks the type label; unknown types set nothing.
        if (!TextUtils.isEmpty(t.getReceiptType())) {//发票类型
            if (t.getReceiptType().equals("value_added_tax")) {
                holder.setText(R.id.invoice_type, "增值税发票");
            } else if (t.getReceiptType().equals("normal")) {
                holder.setText(R.id.invoice_type, "普通发票");
            }
        }

        // The default invoice's checkbox is checked and gets false for setCheckable. Only
        // non-default rows are offered as candidates for becoming the default.
        Boolean isDefault = t.isDefaults();
        if (isDefault) {//默认发票
            holder.setText(R.id.checkbox_view, "默认发票");
            holder.setChecked(R.id.invoice_checkbox, isDefault);
            holder.setCheckable(R.id.invoice_checkbox, isDefault != true);
        } else {
            // Rows that are not the default show the "设为默认" prompt beside their unchecked
            // checkbox.
            holder.setText(R.id.checkbox_view, "设为默认");
            holder.setChecked(R.id.invoice_checkbox, isDefault);
            holder.setCheckable(R.id.invoice_checkbox, isDefault != true);
        }

        // The row's root view receives the long-press; the field is reassigned on every convert
        // call.
        layout = (LinearLayout) holder.getView(R.id.invoice_item);
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mcontext).setTitle("删除发票信息")
                        .setMessage("确定删除这个发票信息吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request carries only the receiptId, while setDefault
                                // also sends the user id.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("receiptId", t.getReceiptId());
                                // The callback runs after the dialog has closed, so this row may
                                // already be rebound to another item when the reply arrives; it
                                // still uses the captured t.
                                XUtil.Post(AppConfig.DeleteAll(), map, new MyCallBack<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        // Empty replies are ignored; a reply that is not JSON or
                                        // lacks "result" throws JSONException, which is only
                                        // printed, so nothing is refreshed.
                                        if (!TextUtils.isEmpty(result)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // Only result 1 counts as success; the host then
                                                // reloads, which removes the deleted row.
                                                if (jsonObject.getInt("result") == 1) {
                                                    listener.isRefresh();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        super.onError(ex, isOnCallback);
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog's own dismissal on a button
                            // press.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
                // Returning true consumes the long press, so no ordinary click is delivered
                // afterwards.
                return true;
            }
        });


        checkBox = (CheckBox) holder.getView(R.id.invoice_checkbox);
        // The dialog is attached to the click, so confirming is what sends the request; cancelling
        // sends nothing.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("发票信息")
                        .setMessage("确认设置为默认发票类型？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes this row's receiptId; the refresh happens inside
                                // setDefault once the server confirms.
                                setDefault(t.getReceiptId());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Marks receiptId as the default for the user stored under "user_id" in shared preferences. On
     * result == 1 the listener reloads the list, so the checkbox states follow the server.
     */
    private void setDefault(String receiptId) {
        // The user id is read from shared preferences on each call rather than held by the
        // adapter.
        SharedPreferencesUtil sp = new SharedPreferencesUtil(mcontext);
        String userId = sp.getString("user_id");
        Map<String, Object> map = new HashMap<String, Object>();
        Log.i("abc", "ReceiptId:" + receiptId);
        map.put("receiptId", receiptId);
        map.put("userId", userId);
        // For example, receiptId "12" and userId "7" are posted; a reply of {"result":1} triggers
        // isRefresh, while {"result":0} changes nothing.
        XUtil.Post(AppConfig.DefaultSet(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i("abc", "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("result") == 1) {
                            listener.isRefresh();
                        }

                    } catch (JSONException e) {
                        // Parse errors are only printed; the list keeps its current checkbox
                        // states.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are left to MyCallBack's own handling, and no refresh follows.
                super.onError(ex, isOnCallback);
            }
        });
    }

}
