/*
 * Builds a dialog in code from a title, three WheelViews and a confirm button. It clamps the
 * initial year, month and day so each wheel starts on a valid item. Each wheel's item index is the
 * value minus its adapter's minimum: years are offset by minYear, months and days by 1. Changing
 * the year or month wheel rebuilds the day adapter so it holds that month's length. The confirm
 * button reads the three wheels, passes the values and callBacks to the listener, then dismisses.
 */
package com.selletra.jksx.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：年、月、日三个滚轮，点"确定"后把选中的年月日（纯数字字符串，月从1开始）
 * 交给PriorityListener.refreshPriorityUI，并关闭对话框。
 */
public class DateDialog extends Dialog {

    /**
     * 选中日期后的回调，back由调用方在处理完日期后执行
     */
    public interface PriorityListener {
        void refreshPriorityUI(String year, String month, String day, CallBacks back);
    }

    /**
     * 选中日期后更新页面的回调
     */
    public interface CallBacks {
        void execute();
    }

    /** 最早可选的年份 */
    private static final int MIN_YEAR = 1900;
    /** 最晚可选的年份比今年多几年 */
    private static final int YEARS_AFTER = 10;

    /**
     * May be null, in which case confirming only closes the dialog.
     */
    private PriorityListener listener;
    private CallBacks callBacks;
    /**
     * Offset of the year wheel: item index i stands for year minYear + i.
     */
    private int minYear;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * @param context      上下文
     * @param listener     点"确定"时回调
     * @param callBacks    原样交给listener
     * @param year         初始年
     * @param month        初始月（1-12）
     * @param day          初始日
     * @param screenWidth  屏幕宽度，对话框宽为其4/5
     * @param screenHeight 屏幕高度
     * @param title        标题，如"选择日期"
     * @param type         选择类型，1为年月日（调用方都用1）
     */
    public DateDialog(Context context, PriorityListener listener, CallBacks callBacks, int year, int month, int day,
                      int screenWidth, int screenHeight, String title, int type) {
        super(context);
        this.listener = listener;
        this.callBacks = callBacks;

        // A year of zero or less falls back to the current year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (year <= 0) {
            year = thisYear;
        }
        // The range is widened to include an initial year outside 1900 to ten years from now; for
        // example, year 1850 makes 1850 the first item.
        minYear = Math.min(MIN_YEAR, year);
        int maxYear = Math.max(thisYear + YEARS_AFTER, year);
        // Month is clamped to 1–12 and day to the month's length, e.g. 2023-02-31 starts on 28
        // February.
        month = Math.max(1, Math.min(month, 12));
        day = Math.max(1, Math.min(day, getDays(year, month)));

        // Must run before setContentView, which comes later in this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, dp(8));
        // An empty or null title hides the title view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // Each wheel gets an equal share of the row's width; see addWheel.
        yearWheel = addWheel(wheels, new NumericWheelAdapter(minYear, maxYear, "%d年"));
        monthWheel = addWheel(wheels, new NumericWheelAdapter(1, 12, "%02d月"));
        dayWheel = addWheel(wheels, new NumericWheelAdapter(1, getDays(year, month), "%02d日"));
        // Item indexes are value minus the adapter minimum, e.g. year 2016 with minYear 1900 is
        // item 116.
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 年或月变了，日的范围随之变化（如2月只有28或29天）
        OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both year and month changes call this because the length of February depends on
                // the year.
                updateDays();
            }
        };
        yearWheel.addChangingListener(daysUpdater);
        monthWheel.addChangingListener(daysUpdater);

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are unpadded digits, e.g. 5 March 2016 gives "2016", "3", "5", although
                // the wheels show "03月" and "05日".
                String y = String.valueOf(getSelectedYear());
                String m = String.valueOf(monthWheel.getCurrentItem() + 1);
                String d = String.valueOf(dayWheel.getCurrentItem() + 1);
                if (DateDialog.this.listener != null) {
                    DateDialog.this.listener.refreshPriorityUI(y, m, d, DateDialog.this.callBacks);
                }
                // Dismisses after the listener returns, so the listener still runs before the
                // dialog closes.
                dismiss();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        okParams.topMargin = dp(8);
        root.addView(ok, okParams);

        setContentView(root);
        if (screenWidth > 0) {
            // Width is four fifths of the given screen width, e.g. 1080 gives 864; zero or less
            // keeps the default window width.
            getWindow().setLayout(screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private WheelView addWheel(LinearLayout parent, WheelAdapter adapter) {
        WheelView wheel = new WheelView(getContext());
        wheel.setAdapter(adapter);
        // Width 0 with weight 1 splits the row evenly among the wheels.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private int getSelectedYear() {
        return minYear + yearWheel.getCurrentItem();
    }

    private void updateDays() {
        // Recomputes the month length from the wheels' current positions, not from the
        // constructor's arguments.
        int days = getDays(getSelectedYear(), monthWheel.getCurrentItem() + 1);
        int current = dayWheel.getCurrentItem();
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d日"));
        // Keeps the chosen day where possible, else the last valid one: day 31 (index 30) moved to
        // February 2015 becomes index 27, day 28.
        dayWheel.setCurrentItem(Math.min(current, days - 1));
    }

    /**
     * 某年某月（1-12）的天数
     */
    private static int getDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the fields set from the current time, so only the year, month and first
        // day set next count.
        calendar.clear();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        // getActualMaximum follows leap years: February 2016 gives 29, February 2015 gives 28.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * 连续整数的滚轮适配器，format决定显示方式（如"%02d月"）
     */
    private static class NumericWheelAdapter implements WheelAdapter {
        private final int minValue;
        private final int maxValue;
        private final String format;

        NumericWheelAdapter(int minValue, int maxValue, String format) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // Both ends are inclusive: 1 to 12 gives 12 items.
            return maxValue - minValue + 1;
        }

        @Override
        public String getItem(int index) {
            // Indexes outside the range give null rather than throwing.
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            // Locale.US keeps the digits ASCII whatever the device's locale is.
            return String.format(Locale.US, format, minValue + index);
        }

        @Override
        public int getMaximumLength() {
            // Measures only the first and last items; for these ascending ranges the widest text
            // is at one of the ends.
            return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
        }
    }
}
