/*
 * Base list adapter: getView gets a recycled or new row through ViewHolder.get with the given
 * layout id, then calls the subclass's convert with that position's item.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：子类只需在convent中把一条数据绑定到行上。
 * 数据列表按引用持有，调用方增删列表后调用notifyDataSetChanged即可刷新。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        // convert runs on recycled rows too, so every view in the row must be set each time or it
        // keeps the previous item's values.
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 把第position条数据t绑定到holder对应的行上
     */
    public abstract void convert(ViewHolder holder, T t, int position);
}
