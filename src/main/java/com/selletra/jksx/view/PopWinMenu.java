package com.selletra.jksx.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.selletra.jksx.R;

/**
 * Drop-down menu of the rank screen: today, yesterday, by week, by month. Each entry is passed to
 * the caller's click listener, which tells them apart by id.
 */
public class PopWinMenu extends PopupWindow {

    public PopWinMenu(Context context, View.OnClickListener listener, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_win_menu, null), width, height);
        View content = getContentView();
        content.findViewById(R.id.ll_today).setOnClickListener(listener);
        content.findViewById(R.id.ll_yester_day).setOnClickListener(listener);
        content.findViewById(R.id.ll_week).setOnClickListener(listener);
        content.findViewById(R.id.ll_month).setOnClickListener(listener);
        // Before API 23 a PopupWindow closes on an outside touch only if it has a background.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
