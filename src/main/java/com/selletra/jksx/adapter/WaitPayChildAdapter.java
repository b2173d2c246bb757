/*
 * Binds one goods line inside a pending order: a 120_120 preview image, the name, the price shown
 * as "￥" + price + "元", and the quantity after "X ". The rows come from the goods list that
 * WaitPayAdapter hands over for each order.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.WaitPay;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.view.MyGridView;

import java.util.List;

public class WaitPayChildAdapter extends CommonAdapter<WaitPay.Data.Results.Goods>{
	
	private Context mContext;
	private ImageView iv;
	private GoodsPageChildAdapter adapter;
	private MyGridView mGridView;
	private List<WaitPay.Data.Results.Goods> list;
	
	public WaitPayChildAdapter(Context context, List<WaitPay.Data.Results.Goods> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mContext = context;
		this.list = datas;
	}

	@Override
	public void convert(ViewHolder holder, WaitPay.Data.Results.Goods t, int position) {
	     // A load is requested for every row without checking picture; with picture "p.png" the
	     // address is base + "/120_120/p.png".
	     ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/120_120/"+t.getPicture(), (ImageView) holder.getView(R.id.trade_body_image));
	     imageLoad.getPicture();
	     holder.setTextView((TextView) holder.getView(R.id.trade_body_text), t.getGoodsName());
	     holder.setTextView((TextView) holder.getView(R.id.trade_body_total), "￥"+t.getPrice()+"元");
	     holder.setTextView((TextView) holder.getView(R.id.trade_body_num), "X "+t.getAmount());
		 
	}

}
