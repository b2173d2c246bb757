/*
 * Lists the categories with a BaseAdapter. Each row shows the category name and a grid of its
 * sub-categories, and has no click handling. A row view is inflated once, and its child views are
 * cached in a ListViewItem stored as the view's tag. Later getView calls on that view only rebind
 * the title and the grid adapter.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.GoodsPageEntity;
import com.selletra.jksx.view.MyGridView;
import com.selletra.jksx.view.MyListView;

import java.util.List;

/**
 * 商品分类下面的仅有图片的界面
 */
public class GoodsPageAdapter2 extends BaseAdapter {


	private Context context;
	private List<GoodsPageEntity.Data> list;
	private GoodsPageChildAdapter adapter;
	private LayoutInflater inflater;
	private MyListView mListView;

	public GoodsPageAdapter2(Context context, List<GoodsPageEntity.Data> datas) {
		this.context=context;
		this.list = datas;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor; a null list throws a
		// NullPointerException here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ListViewItem mListViewItem = null;
		if(view == null){
			mListViewItem = new ListViewItem();
			view = inflater.inflate(R.layout.goods_page_item, null, false);
			mListViewItem.goodsTitle = (TextView)view.findViewById(R.id.goods_title);
			// The child view is cast to MyGridView even though the field is named mListView. The
			// cast fails at runtime if the layout holds another view type.
			mListViewItem.mListView = (MyGridView)view.findViewById(R.id.lv_goodsPage_child);
			view.setTag(mListViewItem);
		}
		else {
			mListViewItem = (ListViewItem)view.getTag();
		}
		mListViewItem.goodsTitle.setText(list.get(i).getName());
		// Each row gets its own child adapter, holding only this row's sub-categories.
		adapter = new GoodsPageChildAdapter(context, list.get(i).getSon());
		mListViewItem.mListView.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Holder cached in each inflated row's tag, so findViewById runs only when a new view is
	 * inflated.
	 */
	public class ListViewItem
	{
		TextView goodsName;
		TextView goodsTitle;
		MyGridView mListView;
		
	}

}
