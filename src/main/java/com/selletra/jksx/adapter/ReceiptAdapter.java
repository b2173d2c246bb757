/*
 * Binds each saved delivery address into a list row and wires three actions on it. A tap sends the
 * address as one comma-separated string to BuyAddress for a result. A long press asks to delete
 * the address, and the checkbox asks the server to mark it as the default. Delete and default both
 * post addressId plus the user_id read from SharedPreferencesUtil. On a reply with result 1, they
 * clear and refill the shared datas list with the server's list and redraw, so after either call
 * the rows show what the server returned, not a local edit.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.BuyAddress;
import com.selletra.jksx.activity.ReceiptActivity;
import com.selletra.jksx.bean.AddressInfo;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置收货地址适配器
 *
 */
public class ReceiptAdapter extends CommonAdapter<AddressInfo.data> {
	private Context mcontext;
	private CheckBox checkBox;
	private LinearLayout layout;
	/**
	 * Kept so the callbacks below can clear and refill this same list object in place rather than
	 * swap in a new one.
	 */
	private List<AddressInfo.data> datas;

	public ReceiptAdapter(Context context, List<AddressInfo.data> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
		this.datas = datas;
	}

	@Override
	public void convert(ViewHolder holder, final AddressInfo.data t, int position) {
		holder.setText(R.id.myset_address_item_name, t.getContact()); //设置姓名
		holder.setText(R.id.myset_address_phone, t.getMobile()); //设置手机号码
		String address = t.getProvince();
		// City is appended only when it differs from the province, so province "A", city "A",
		// county "B", address "C" shows as "ABC" rather than "AABC".
		if (!t.getProvince().equals(t.getCity())) {
			address = address + t.getCity();
		}
		holder.setText(R.id.myset_address_item_provinces, address + t.getCounty() + t.getAddress()); //设置收货地址

		final Boolean remark = t.isRemark();
		// Both branches pass remark to setChecked and its negation to setCheckable; only the
		// label text differs.
		if (remark) {
			holder.setText(R.id.checkbox_view, "默认地址");
			holder.setChecked(R.id.loading_checkbox, remark);
			holder.setCheckable(R.id.loading_checkbox, remark ? false : true);
		} else {
			holder.setText(R.id.checkbox_view, "设为默认");
			holder.setChecked(R.id.loading_checkbox, remark);
			holder.setCheckable(R.id.loading_checkbox, remark ? false : true);
		}

		layout = (LinearLayout) holder.getView(R.id.address_item);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// Fields are joined as "province city
					// county,address,contact,mobile,remark,addressId", with spaces inside the
					// region part and commas between the rest, so a reader of the info extra must
					// split on commas in this order.
					String info = t.getProvince() + " " + t.getCity() + " " + t.getCounty()
							+ "," + t.getAddress() + "," + t.getContact() + "," + t.getMobile() + "," + t.isRemark() + "," + t.getAddressId() + "";
					// The result request (code 1) is started on mcontext cast to ReceiptActivity,
					// so this adapter only works when built with that activity as its context; any
					// other context throws ClassCastException on tap.
					Intent dataIt = new Intent(mcontext, BuyAddress.class);
					dataIt.putExtra("info", info);
					((ReceiptActivity) mcontext).startActivityForResult(dataIt, 1);
				}
		});

		layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Nothing is deleted until the positive button is pressed; the negative button
				// only dismisses.
				AlertDialog del = new AlertDialog.Builder(mcontext)
				.setTitle("删除收货地址")
				.setMessage("确定删除这个收货地址吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mcontext);
						// The user id comes from local preferences, not from the address, and is
						// sent alongside addressId.
						String userId = sharedPreferencesUtil.getString("user_id");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("addressId", t.getAddressId());
						map.put("userId", userId);
						XUtil.Post(AppConfig.deleteAddress(), map, new MyCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								Gson gson = null;
								Type type = null;
								AddressInfo reply = null;
								// An empty reply is ignored and the list stays as it was.
								if (!TextUtils.isEmpty(result)) {
									gson = new Gson();
									type = new TypeToken<AddressInfo>() {
									}.getType();
									reply = gson.fromJson(result, type);
									// Only result 1 touches the list; any other value leaves the
									// rows unchanged. On success the server's list replaces the
									// old one entirely, and a missing or empty data list leaves
									// datas empty, which still redraws as no rows.
									if (reply.getResult() == 1) {
										datas.clear();
										if (reply.getData() != null && reply.getData().size() > 0) {
											Log.i("data==", reply.getData().toString());
											for (AddressInfo.data rs : reply.getData()) {
												datas.add(rs);
											}
											Log.i("data==", datas.toString());
										}
										ReceiptAdapter.this.notifyDataSetChanged();
									}
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								super.onError(ex, isOnCallback);
							}
						});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				del.show();
				// Returning true marks the long press as handled, so the row's click listener does
				// not also fire and open BuyAddress.
				return true;
			}
		});
		checkBox = (CheckBox) holder.getView(R.id.loading_checkbox);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mcontext);
				String userId = sharedPreferencesUtil.getString("user_id");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("addressId", t.getAddressId());
				map.put("userId", userId);
				// Same flow as delete, against updateRemark: no checkbox state is changed locally,
				// so the new default reaches the rows only through the reply list that replaces
				// datas.
				XUtil.Post(AppConfig.updateRemark(), map, new MyCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Gson gson = null;
						Type type = null;
						AddressInfo reply = null;
						if (!TextUtils.isEmpty(result)) {
							gson = new Gson();
							type = new TypeToken<AddressInfo>() {
							}.getType();
							reply = gson.fromJson(result, type);
							if (reply.getResult() == 1) {
								datas.clear();
								if (reply.getData() != null && reply.getData().size() > 0) {
									for (AddressInfo.data rs : reply.getData()) {
										datas.add(rs);
									}
								}
								ReceiptAdapter.this.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
					}

				});
			}
		});
	}

}
