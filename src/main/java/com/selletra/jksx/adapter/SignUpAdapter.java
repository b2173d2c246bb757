/*
 * Shows the user's race registrations, each with entrant, emergency contact, fee and bib number,
 * plus four buttons whose visibility follows the order status. Cancel and delete each ask for
 * confirmation, post through uploadData, then call the host's isRefresh callback. Pay opens
 * PaymentActivity with the fee. uploadData only shows the server's message as a toast and leaves
 * reloading to the host. setRefresh must be called before any confirmation is pressed, since
 * refresh is used without a null check.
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
import com.selletra.jksx.bean.SignUp;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的比赛报名适配器
 *
 */
public class SignUpAdapter extends CommonAdapter<SignUp.Data.Results> {

	private List<SignUp.Data.Results> list;

	private Context mcontext;
	private LinearLayout layout;
	private Button cancel; // 确认取消比赛订单
	private Button pay; // 付款
	private Button data; // 查看数据
	private Button delete; // 删除比赛订单
	private isRefresh refresh;

	/**
	 * Host hook called after a cancel or delete request is sent, so the host can reload the list.
	 */
	public interface isRefresh {
		void getRefresh();
	}

	public void setRefresh(isRefresh refresh) {
		this.refresh = refresh;
	}

	public SignUpAdapter(Context context, List<SignUp.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
	}

	@Override
	public void convert(ViewHolder holder, final SignUp.Data.Results t, int position) {

		holder.setText(R.id.apply_competition, t.getCompTheme() + "  (" + t.getGruopName() + ")"); // 比赛名称
		if (!TextUtils.isEmpty(t.getCreateDate())) {
			holder.setText(R.id.apply_time, t.getCreateDate().replace("T", " ")); // 创建时间 （2015-09-21
																					// 16:23）
		}
		holder.setText(R.id.apply_name, t.getApplyName()); // 比赛时，参赛人姓名
		holder.setText(R.id.apply_identity, t.getApplyIdcard()); // 比赛时，参赛人的身份证号码
		holder.setText(R.id.apply_phone, t.getApplyPhone()); // 比赛时，参赛人的联系电话
		holder.setText(R.id.apply_money, "￥" + t.getMoney()); // 比赛所需的费用
		holder.setText(R.id.apply_number, t.getDressCode() + "号"); // 比赛时，参赛人领取参赛服的编号
		holder.setText(R.id.apply_urgency, t.getSosLinkMan()); // 比赛时，参赛人的紧急联系人的姓名
		holder.setText(R.id.apply_urgency_phone, t.getSosLinkPhone()); // 比赛时，参赛人的紧急联系人的电话号码
		cancel = (Button) holder.getView(R.id.apply_check);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog del = new AlertDialog.Builder(mContext).setTitle("购票订单").setMessage("确认取消购票订单吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Map<String, Object> map = new HashMap<String, Object>();
								// This button is made visible only in the wait_pay branch, where
								// getOrderEntity is non-null, so there is an order id to read
								// here.
								map.put("orderId", t.getOrderEntity().getOrderId()); // 订单号
								uploadData(AppConfig.CancelCompOrder(), map);
								// Called as soon as uploadData returns, not from the server's
								// reply, so the host's reload does not wait for the cancel to
								// complete.
								refresh.getRefresh();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				del.show();

			}
		});

		pay = (Button) holder.getView(R.id.apply_ok);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fee is a string parsed here, so a non-numeric money value throws
				// NumberFormatException on tap.
				PaymentActivity.start(mContext, t.getCompTheme(), t.getGruopName(), Double.parseDouble(t.getMoney()), null, t.getApplyId());
			}
		});
		delete = (Button) holder.getView(R.id.apply_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog del = new AlertDialog.Builder(mContext).setTitle("购票订单").setMessage("确认删除购票订单吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Map<String, Object> map = new HashMap<String, Object>();
								// Delete is keyed by the registration's apply id rather than by
								// the order id used for cancel.
								map.put("id", t.getApplyId()); // 报名ID
								uploadData(AppConfig.DeleteApply(), map);
								// As with cancel, the refresh runs right after the request is
								// queued rather than from its reply.
								refresh.getRefresh();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				del.show();

			}
		});
		data = (Button) holder.getView(R.id.apply_data);
		// Per status: wait_pay shows pay and cancel; cancel shows delete, and data labelled 已取消;
		// success shows only data labelled 已付款; no order hides all four. Any other status leaves
		// the buttons as the view already had them.
		if (t.getOrderEntity() != null) {
			if (t.getOrderEntity().getOrderStatus().equals("wait_pay")) { // 等待支付中---能点击付款
				if (pay.getVisibility() == View.GONE) // 设置购票订单付款按钮默认不显示,需要的时候置为可见
					pay.setVisibility(View.VISIBLE);
				if (cancel.getVisibility() == View.GONE) // 设置购票订单确认取消按钮默认不显示,需要的时候置为可见
					cancel.setVisibility(View.VISIBLE);

				if (delete.getVisibility() == View.VISIBLE) // 设置购票订单删除按钮默认显示,不需要的时候置为隐藏
					delete.setVisibility(View.GONE);
				if (data.getVisibility() == View.VISIBLE) // 设置购票数据按钮默认显示,不需要的时候置为隐藏
					data.setVisibility(View.GONE);

			} else if (t.getOrderEntity().getOrderStatus().equals("cancel")) { // 已取消---可以查看数据，可以删除，不能付款，不能取消订单
				if (cancel.getVisibility() == View.VISIBLE) // 设置购票订单确认取消按钮默认显示,不需要的时候置为隐藏
					cancel.setVisibility(View.GONE);
				if (pay.getVisibility() == View.VISIBLE) // 设置购票订单付款按钮默认显示,不需要的时候置为隐藏
					pay.setVisibility(View.GONE);
				if (delete.getVisibility() == View.GONE) // 已取消的订单可以删除
					delete.setVisibility(View.VISIBLE);
				// The label is written whether or not the button was hidden, so a reused row does
				// not keep the text of an earlier order.
				if (data.getVisibility() == View.GONE) { // 设置购票数据按钮默认显示不显示,需要显示的时候置为显示
					data.setVisibility(View.VISIBLE);
				}
				data.setText("已取消");

			} else if (t.getOrderEntity().getOrderStatus().equals("success")) { // 支付成功---可以查看数据，不能付款，不能取消订单
				if (cancel.getVisibility() == View.VISIBLE) // 设置购票订单确认取消按钮默认显示,不需要的时候置为隐藏
					cancel.setVisibility(View.GONE);
				if (pay.getVisibility() == View.VISIBLE) // 设置购票订单付款按钮默认显示,不需要的时候置为隐藏
					pay.setVisibility(View.GONE);
				if (delete.getVisibility() == View.VISIBLE) // 设置购票订单删除按钮默认显示,不需要的时候置为隐藏
					delete.setVisibility(View.GONE);
				if (data.getVisibility() == View.GONE) { // 设置购票数据按钮默认显示不显示,需要显示的时候置为显示
					data.setVisibility(View.VISIBLE);
				}
				// As in the cancel branch, the label is written on every bind.
				data.setText("已付款");
			}
		} else {
			if (cancel.getVisibility() == View.VISIBLE) // 设置购票订单确认取消按钮默认显示,不需要的时候置为隐藏
				cancel.setVisibility(View.GONE);
			if (pay.getVisibility() == View.VISIBLE) // 设置购票订单付款按钮默认显示,不需要的时候置为隐藏
				pay.setVisibility(View.GONE);
			if (delete.getVisibility() == View.VISIBLE) // 设置购票订单删除按钮默认显示,不需要的时候置为隐藏
				delete.setVisibility(View.GONE);
			if (data.getVisibility() == View.VISIBLE) // 设置购票数据按钮默认显示,不需要的时候置为隐藏
				data.setVisibility(View.GONE);
		}
	}

	private void uploadData(String uri, Map<String, Object> map) {
		// Both result branches show the server's message, so success and failure differ only in
		// its text. An empty reply shows nothing, and unparseable JSON is only printed.
		XUtil.Post(uri, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i("abc", "result ---->" + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("result") == 1) {
							Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Errors are only logged; the user sees no message.
				Log.i("abc", "onError ---->" + ex);
			}
		});
	}
}
