/*
 * Builds one centered TextView per Teams element directly in code, without inflating a layout, and
 * reuses any recycled TextView the list passes back.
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

import com.selletra.jksx.bean.Teams;

import java.util.List;

/**
 * 排行榜弹出框中的群组列表适配器，每行显示群组名称
 */
public class GroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<Teams> list;

    public GroupAdapter(Context context, List<Teams> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Teams getItem(int position) {
        // This method has no null or bounds check, so it relies on the list only asking for
        // positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            // Converts 12dp to pixels for the current screen and truncates the result to an int.
            // For example, at density 2.0 this gives 24px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The text is set on every call, including reused views, because a recycled view still
        // shows its previous row's name.
        textView.setText(getItem(position).getTname());
        return textView;
    }
}
