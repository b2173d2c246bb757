/*
 * Binds each pending order row: its order code, creation time and total, a nested list of its
 * goods, and pay, cancel and confirm-receipt buttons that each ask for confirmation in a dialog
 * first. Pay hands the order id to OrderPayActivity. Cancel and confirm post through uploadData,
 * which on a result of 1 removes the order from the held list and calls notifyDataSetChanged to
 * redraw. userId and nickName are sent with those posts and are set only by the five-argument
 * constructor.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.OrderPayActivity;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitPayAdapter extends CommonAdapter<WaitPay.Data.Results>{

	
	private Context mContext;
	private MyListView mListView;
	private Button mPay,mCancel,mFinish;
	/**
	 * Holds the datas reference passed in, so removals in uploadData act on the caller's list
	 * object.
	 */
	private List<WaitPay.Data.Results> list;
	private String userId;
	private String nickName;
	
	
	public WaitPayAdapter(Context context,
			List<WaitPay.Data.Results> datas, int layoutId,String userId,String nickName) {
		super(context, datas, layoutId);
		mContext = context;
		list = datas;
		this.userId = userId;
		this.nickName = nickName;
	}
	
	/**
	 * This form leaves userId and nickName null, and those nulls are what uploadData would post as
	 * userId and userName.
	 */
	public WaitPayAdapter(Context context,List<WaitPay.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		mContext = context;
		list = datas;
	}


	@Override
	public void convert(ViewHolder holder, final WaitPay.Data.Results t,final int position) {
		// Each order row carries its own nested goods list; a fresh WaitPayChildAdapter is
		// attached on every bind, so the goods shown match the order at this position.
		mListView = (MyListView) holder.getView(R.id.lv_waitPay_child);
		mListView.setAdapter(new WaitPayChildAdapter(mContext, list.get(position).getGoods(),R.layout.wait_pat_child_item));
	
		holder.setTextView((TextView) holder.getView(R.id.trade_item_sno)," "+t.getOrderCode());
		// The creation date's "T" separator is turned into a space, so a value shaped like date,
		// T, time reads as date and time.
		holder.setTextView((TextView) holder.getView(R.id.trade_item_time)," "+t.getCreateDate().replace("T", " "));
		holder.setTextView((TextView) holder.getView(R.id.trade_item_total),"￥"+t.getOrderMoney());

		// Each button is looked up by id and only wired when present, so a row layout lacking one
		// of them is tolerated.
		mPay = (Button) holder.getView(R.id.trade_item_ok_pay);
		if(mPay != null){
			mPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mContext)  
			        .setTitle("商品订单")  
			        .setMessage("确认去付款吗？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {    
			            	// Paying does not contact the server here; only the order id is passed
			            	// on, and the row is left in place.
			            	OrderPayActivity.start(mContext, t.getOrderId());			            	
			            }  
			        })  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			            // The negative buttons do nothing beyond the dialog's own dismissal.
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {  
			            }  
			        }).create(); 
			    dialog.show();
					
				}
			});
		}
		mCancel = (Button) holder.getView(R.id.trade_item_check_pay);
		if(mCancel != null){
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mContext)  
			        .setTitle("商品订单")  
			        .setMessage("确认取消订单吗？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {    
			            	// The row is removed only once the server has cancelled the order.
			            	uploadData(t, AppConfig.upCancelOrder());
			            }  
			        })  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {  
			            }  
			        }).create(); 
			    dialog.show();
				}
			});
		}
		mFinish = (Button) holder.getView(R.id.trade_item_finish);
		if(mFinish != null){
			mFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mContext)  
			        .setTitle("商品订单")  
			        .setMessage("确认收货吗？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) { 
			            	// Confirming receipt posts to the confirm-order address, and the row
			            	// goes in the same way.
			            	uploadData(t, AppConfig.upConfirmOrder());			            	
			            }  
			        })  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {  
			            }  
			        }).create(); 
			    dialog.show();
				}
			});
		}
		

	}	

	/**
	 * Posts userId, userName (taken from nickName) and the order's id to uri. Only result 1 removes
	 * the order's row; an unparsable reply or a network error leaves it and tells the user, and an
	 * empty reply is only logged.
	 */
	private void uploadData(final WaitPay.Data.Results t,String uri){
		Map<String,Object> map = new HashMap<String, Object>();
		Log.i("abc", "OrderId:"+t.getOrderId());
		Log.i("abc", "userId:"+userId);
		Log.i("abc", "nickName:"+nickName);

		map.put("userId", userId);
		map.put("userName", nickName);
		map.put("orderId", t.getOrderId());
		 // The callback runs later, and t is captured, so the row removed is the one whose button
		 // was pressed even if positions have shifted since; remove drops the first element equal
		 // to t.
		 XUtil.Post(uri, map, new MyCallBack<String>() {
				 @Override
				 public void onSuccess(String result) {
				     super.onSuccess(result);
					 Log.i("abc", "result ---->" + result);
					 if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							// Both branches show the server's "message", whatever "result" is; result 1 also
							// removes the row.
							if(json.getInt("result") == 1){
								list.remove(t);
								notifyDataSetChanged();
								Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
								}else{
								 	Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
								}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "网络繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.i("abc", "onError ---->" + ex);
				Toast.makeText(mContext, "网络连接超时，请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
