/*
 * Renders a mall category as a title bar plus up to six goods cards. Tapping the title opens
 * GoodsClassify for the category's title and id, and each filled card's image opens
 * ShoppingDetails for that goods id. convert first blanks the unused card slots, then setGoods
 * fills one slot per goods item: it loads the picture from the preview server under a 250_250 path
 * and writes two prices and the name.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.GoodsClassify;
import com.selletra.jksx.activity.ShoppingDetails;
import com.selletra.jksx.bean.Shopping;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * 购物商城适配器
 *
 */
public class ShoppingAdapter extends CommonAdapter<Shopping.Data> {
	private Context mContext;
	private RelativeLayout mTitle;
	private ImageView iv;
	private LinearLayout layout;

	public ShoppingAdapter(Context context, List<Shopping.Data> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, final Shopping.Data t, int position) {

		holder.setTextView((TextView) holder.getView(R.id.shopping_title), t.getTitle());// 设置主标题

		mTitle = (RelativeLayout) holder.getView(R.id.rl_shopping_title);
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoodsClassify.start(mContext, t.getTitle(), t.getId());
			}
		});
		
		// A row has six fixed slots; goods past the sixth are not shown, and slots past the list's
		// size are emptied, so a recycled row keeps none of the goods it showed before.
		int[][] slots = {{R.id.gooditem_photo_1, R.id.shop_price_1, R.id.promote_price_1, R.id.good_desc_1},
				{R.id.gooditem_photo_2, R.id.shop_price_2, R.id.promote_price_2, R.id.good_desc_2},
				{R.id.gooditem_photo_3, R.id.shop_price_3, R.id.promote_price_3, R.id.good_desc_3},
				{R.id.gooditem_photo_4, R.id.shop_price_4, R.id.promote_price_4, R.id.good_desc_4},
				{R.id.gooditem_photo_5, R.id.shop_price_5, R.id.promote_price_5, R.id.good_desc_5},
				{R.id.gooditem_photo_6, R.id.shop_price_6, R.id.promote_price_6, R.id.good_desc_6}};
		// Clearing starts at the goods count. With 2 goods, slots 2 to 5 (the third to sixth
		// cards) lose their image, click handler and texts. With 6 or more the loop does not run,
		// and null goods counts as 0, so all six are cleared.
		for (int i = t.getGoods() == null ? 0 : t.getGoods().size(); i < slots.length; i++) {
			((ImageView) holder.getView(slots[i][0])).setImageDrawable(null);
			holder.getView(slots[i][0]).setOnClickListener(null);
			for (int j = 1; j < 4; j++) {
				holder.setText(slots[i][j], "");
			}
		}
		// Slots are filled in order, one check per index, so only the first six goods appear and
		// any further ones are never read.
		if (t.getGoods() != null && t.getGoods().size() > 0) {

			if (t.getGoods().size() > 0) {// 商品一
				setGoods(t.getGoods().get(0), holder, R.id.gooditem_photo_1, R.id.shop_price_1, R.id.promote_price_1, R.id.good_desc_1);
			}

			if (t.getGoods().size() > 1) {// 商品二
				setGoods(t.getGoods().get(1), holder, R.id.gooditem_photo_2, R.id.shop_price_2, R.id.promote_price_2, R.id.good_desc_2);
			}

			if (t.getGoods().size() > 2) {// 商品三
				setGoods(t.getGoods().get(2), holder, R.id.gooditem_photo_3, R.id.shop_price_3, R.id.promote_price_3, R.id.good_desc_3);
			}

			if (t.getGoods().size() > 3) {// 商品四
				setGoods(t.getGoods().get(3), holder, R.id.gooditem_photo_4, R.id.shop_price_4, R.id.promote_price_4, R.id.good_desc_4);
			}

			if (t.getGoods().size() > 4) {// 商品五
				setGoods(t.getGoods().get(4), holder, R.id.gooditem_photo_5, R.id.shop_price_5, R.id.promote_price_5, R.id.good_desc_5);
			}

			if (t.getGoods().size() > 5) {// 商品六
				setGoods(t.getGoods().get(5), holder, R.id.gooditem_photo_6, R.id.shop_price_6, R.id.promote_price_6, R.id.good_desc_6);
			}
		}

	}

	/**
	 * 设置此商品
	 * 
	 * @param goods 商品
	 * @param holder
	 * @param goodsPhotoId 商品图片ID
	 * @param shopPriceId 商城价格ID
	 * @param promotePriceId 商城促销价格ID
	 * @param goodDescId 商品描述ID
	 */
	private void setGoods(final Shopping.Data.Goods goods, final ViewHolder holder, int goodsPhotoId, int shopPriceId, int promotePriceId, int goodDescId) {

		// The picture name is appended to the preview base and a fixed 250_250 segment, and
		// getPicture is then called to load it into this slot's ImageView.
		ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1() + "/250_250/" + goods.getPicture(),
				(ImageView) holder.getView(goodsPhotoId));
		imageLoad.getPicture();

		holder.setTextView((TextView) holder.getView(shopPriceId), goods.getGoodsPrice() + "");
		// The second price is derived rather than read: goods price times 3, then divided by 2, so
		// a price of 100 gives 150.
		holder.setTextViewLine((TextView) holder.getView(promotePriceId), (goods.getGoodsPrice() * 3 / 2) + "");
		holder.setTextView((TextView) holder.getView(goodDescId), goods.getGoodsName());

		// 单击点击事件
		iv = (ImageView) holder.getView(goodsPhotoId);
		// The listener is replaced on every bind, so a recycled card opens the goods it now shows.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoppingDetails.start(mContext, goods.getGoodsId());
			}
		});
	}
}
