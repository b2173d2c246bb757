/*
 * Fills each product row of one category with a 240_240 thumbnail from the preview host, the name,
 * the price and the sales count, and opens ShoppingDetails with the goods id when the row is
 * tapped.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.ShoppingDetails;
import com.selletra.jksx.bean.GoodsClassifyEntity;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * 商品某一分类的adapter
 */
public class GoodsClassifyAdapter extends CommonAdapter<GoodsClassifyEntity.Data.Results> {

	private Context mContext;
	private LinearLayout layout;
	public GoodsClassifyAdapter(Context context, List<GoodsClassifyEntity.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mContext=context;
	}

	@Override
	public void convert(ViewHolder holder, final GoodsClassifyEntity.Data.Results t, int position) {
		new ImageLoadPicture(AppConfig.getPreviewPage1()+"/"+"240_240/"+t.getPicture(),holder.<ImageView>getView(R.id.iv_adapter_list_pic)).getPicture();
		holder.setText(R.id.tv_name_goods, t.getGoodsName());//商品名字
		// The price is wrapped in fixed text, so a price of 12.5 displays as "￥12.5元 ".
		holder.setText(R.id.tv_price, "￥"+t.getGoodsPrice()+"元 ");//商品价格
		// A sell count of 30 displays as "30人付款    西安"; the city text is the same for every row.
		holder.setText(R.id.sale_num, t.getSellSum()+"人付款    西安");//销售量
		// The field is overwritten on each bind, but the listener captures the final item t, so
		// each row opens its own goods id.
		layout = holder.getView(R.id.ll_goodsClassify);
		//跳转到商品详情
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点进查看商品明细
				ShoppingDetails.start(mContext, t.getGoodsId());
				
			}
		});
		
		
		

	}

}
