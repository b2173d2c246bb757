/*
 * Callers obtain a holder through get, return getConvertView from the adapter, and fill controls
 * through chained setters that each return the same holder. Every setter reaches its control
 * through getView, so each id is searched in the view tree once per row view.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用适配器的行视图持有者：一行布局只inflate一次，挂在行视图的tag上随行复用，
 * 行内控件按id查找一次后缓存。
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;
    private final int mLayoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        this.mLayoutId = layoutId;
        // Passing false for attachToRoot means the parent's layout params still apply, but the
        // adapter view attaches the row itself.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets get find it again when the row is recycled.
        this.mConvertView.setTag(this);
    }

    /**
     * 复用convertView上已有的持有者；convertView为空或不是同一布局的行时新建一行。
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A row inflated from a different layout may lack the requested ids, so it is not
            // reused. For example, with two row types, a row built from layout A is discarded when
            // layout B is asked for.
            if (holder.mLayoutId == layoutId) {
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId);
    }

    View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过控件id获取行内控件，返回类型由调用处决定
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // If the id is absent, findViewById returns null. That null is stored, but get still
            // reports it as a miss, so the search repeats next time.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked here, so a mismatch shows up as a ClassCastException where the
        // caller assigns the result.
        return (V) view;
    }

    /**
     * 为TextView设置文字
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 为已取得的TextView设置文字
     */
    public ViewHolder setTextView(TextView view, String text) {
        view.setText(text);
        return this;
    }

    /**
     * 为已取得的TextView设置带删除线的文字（如原价）
     */
    public ViewHolder setTextViewLine(TextView view, String text) {
        view.setText(text);
        // The new flags are OR-ed onto the existing ones, so other paint flags survive. Nothing in
        // this class clears strike-through, so a reused view keeps it.
        view.getPaint().setFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return this;
    }

    /**
     * 为TextView设置HTML格式的文字
     */
    public ViewHolder setTextHtml(int viewId, String html) {
        TextView view = getView(viewId);
        view.setText(Html.fromHtml(html));
        return this;
    }

    /**
     * 设置控件背景色，color为"#FFFFFF"这样的颜色字符串
     */
    public ViewHolder setTextBackground(int viewId, String color) {
        View view = getView(viewId);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        view.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * 为ImageView设置图片
     */
    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置CheckBox等控件的选中状态
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        // The control must implement Checkable, otherwise the assignment throws
        // ClassCastException.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * 设置CheckBox等控件能否被点击切换
     */
    public ViewHolder setCheckable(int viewId, boolean checkable) {
        View view = getView(viewId);
        // Only click handling is toggled; setChecked can still change the state while clicks are
        // off.
        view.setClickable(checkable);
        return this;
    }
}
