package com.selletra.jksx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.selletra.jksx.R;

import java.util.Calendar;

/**
 * Dialog with a start and an end date picker, both opened on the given date. OK reports both
 * dates (months 0-based, as DatePicker gives them). With the day field hidden the pickers choose
 * months: the start is reported as the 1st of its month and the end as the last day of its month.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                       DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

    private final OnDateSetListener mCallBack;
    private final boolean mDayVisible;
    private final DatePicker mStart;
    private final DatePicker mEnd;

    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme);
        mCallBack = callBack;
        mDayVisible = isDayVisible;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.double_date_picker_dialog, null);
        mStart = (DatePicker) view.findViewById(R.id.dp_start);
        mEnd = (DatePicker) view.findViewById(R.id.dp_end);
        mStart.init(year, monthOfYear, dayOfMonth, null);
        mEnd.init(year, monthOfYear, dayOfMonth, null);
        if (!isDayVisible) {
            hideDay(mStart);
            hideDay(mEnd);
        }
        setView(view);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /** Hides the day spinner, which the framework's spinner layout gives the id android:id/day. */
    private static void hideDay(DatePicker picker) {
        View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallBack == null) {
            return;
        }
        mStart.clearFocus();
        mEnd.clearFocus();
        int startDay = mStart.getDayOfMonth();
        int endDay = mEnd.getDayOfMonth();
        if (!mDayVisible) {
            Calendar end = Calendar.getInstance();
            end.clear();
            end.set(mEnd.getYear(), mEnd.getMonth(), 1);
            startDay = 1;
            endDay = end.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        mCallBack.onDateSet(mStart, mStart.getYear(), mStart.getMonth(), startDay,
                mEnd, mEnd.getYear(), mEnd.getMonth(), endDay);
    }
}
