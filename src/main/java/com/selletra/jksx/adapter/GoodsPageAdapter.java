/*
 * Renders each top-level category as a titled section holding a grid of its sub-categories
 * (getSon), and gives each grid a new GoodsPageChildAdapter. Tapping a grid cell opens
 * GoodsClassify for that sub-category's name and id. Tapping the section image opens GoodsClassify
 * for the parent category itself.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.GoodsClassify;
import com.selletra.jksx.bean.GoodsPageEntity;
import com.selletra.jksx.view.MyGridView;

import java.util.List;

/**
 * 商品分类下面的商品界面适配器
 */
public class GoodsPageAdapter extends CommonAdapter<GoodsPageEntity.Data> {

	private Context mContext;
	private List<GoodsPageEntity.Data> list;
	private MyGridView mGridView;//每种分类界面的子分类的布局gridView
	private ImageView iv;
	private GoodsPageChildAdapter adapter;
	public GoodsPageAdapter(Context context, List<GoodsPageEntity.Data> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mContext=context;
		this.list=datas;
	}

	@Override
	public void convert(ViewHolder holder, final GoodsPageEntity.Data t, int position) {
		// mGridView and iv refer only to the most recently bound row; the listeners are set on
		// each row's own views, so every row keeps its own handlers.
		mGridView = holder.getView(R.id.lv_goodsPage_child);
		
		// Sub-categories are read through the list kept by the constructor at this position. This
		// relies on that list being the same, in the same order, as the items being bound.
		mGridView.setAdapter(new GoodsPageChildAdapter(mContext,list.get(position).getSon()));
		holder.setTextView(holder.<TextView>getView(R.id.goods_title),t.getName());
		
		//给gridView添加点击事件,跳转到下面的商品界面--------------------------------------------
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position here is the cell index inside the grid, which shadows the row
				// position. It picks from t.getSon(), so it must match the child adapter's item
				// order.
				GoodsClassify.start(mContext, t.getSon().get(position).getName(), t.getSon().get(position).getId());
			}
		});
		
		iv = holder.getView(R.id.iv_goodsClassify);
		//产品分类点进去以后的界面点击事件--------------------------------------------------------------------
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击跳转商品那一类的界面
				GoodsClassify.start(mContext, t.getName(), t.getId());
				
				
			}
		});
	}

}
