/*
 * Shows sub-category names as one text cell each, built in code without a layout file. The adapter
 * keeps its own copy of the items, so new items must come through addAll to appear.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selletra.jksx.bean.GoodsPageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类下子分类的GridView适配器，每格显示子分类名称
 */
public class GoodsPageChildAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsPageEntity.Data.Son> list = new ArrayList<GoodsPageEntity.Data.Son>();

    public GoodsPageChildAdapter(Context context, List<GoodsPageEntity.Data.Son> list) {
        this.mContext = context;
        // Copies the given list; a null list gives an empty grid, and later changes to the
        // caller's list are not seen here.
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /**
     * 追加子分类并刷新
     */
    public void addAll(List<GoodsPageEntity.Data.Son> sons) {
        // A null argument is ignored and no redraw happens.
        if (sons != null) {
            list.addAll(sons);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsPageEntity.Data.Son getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled cell is reused only if it is a TextView; anything else gets a new, styled
        // one.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            // 8 dp is converted to pixels for the current screen and truncated: density 2.0 gives
            // 16 px and 2.625 gives 21 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSingleLine(true);
            // AbsListView.LayoutParams is the kind a GridView's children take; the cell fills the
            // column width and is as tall as its text.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(getItem(position).getName());
        return textView;
    }
}
