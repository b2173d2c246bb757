/*
 * Wraps a platform DatePicker and a 24-hour TimePicker from a layout in an AlertDialog. The limits
 * are parsed once in the constructor; a limit that cannot be parsed stays null and that side is
 * not limited. show() opens on the given time pulled into the limits, and OK builds a Calendar
 * from the pickers, clamps it again and formats it back to the same pattern for the handler.
 * showSpecificTime and setIsLoop only take effect on the next show().
 */
package com.selletra.jksx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.selletra.jksx.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally time) picker dialog limited to [start, end]. All times are
 * "yyyy-MM-dd HH:mm" strings. OK hands the picked time, kept within the limits, to the handler.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart;
    private final Calendar mEnd;
    private boolean mSpecificTime;
    private boolean mLoop = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        mStart = parse(startDate, null);
        mEnd = parse(endDate, null);
    }

    /** true shows hours and minutes as well as the date. */
    public void showSpecificTime(boolean show) {
        mSpecificTime = show;
    }

    /** Whether the wheels run round from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        mLoop = isLoop;
    }

    /** Opens the dialog on currentTime, or on now if it cannot be read. */
    public void show(String currentTime) {
        // Falls back to now when currentTime cannot be parsed, then clamps; a time before start
        // opens on a copy of start.
        Calendar current = clamp(parse(currentTime, Calendar.getInstance()));
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_date_picker, null);
        final DatePicker date = (DatePicker) view.findViewById(R.id.custom_date_picker_date);
        final TimePicker time = (TimePicker) view.findViewById(R.id.custom_date_picker_time);
        date.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), null);
        if (mStart != null) {
            // Only the date is bounded here; hours and minutes are free, which is why OK clamps
            // again.
            date.setMinDate(mStart.getTimeInMillis());
        }
        if (mEnd != null) {
            date.setMaxDate(mEnd.getTimeInMillis());
        }
        time.setIs24HourView(true);
        time.setCurrentHour(current.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(current.get(Calendar.MINUTE));
        // Hidden when only a date is wanted, but still read on OK, so the result keeps the hour
        // and minute the dialog opened on.
        time.setVisibility(mSpecificTime ? View.VISIBLE : View.GONE);
        setLoop(view);
        new AlertDialog.Builder(mContext).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being typed into a picker's text
                        // field before it is read.
                        date.clearFocus();
                        time.clearFocus();
                        Calendar picked = Calendar.getInstance();
                        // clear() zeroes seconds and milliseconds, so comparisons with the
                        // minute-precision limits are exact.
                        picked.clear();
                        picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                                time.getCurrentHour(), time.getCurrentMinute());
                        mHandler.handle(mFormat.format(clamp(picked).getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void setLoop(View view) {
        // Walks the whole dialog view tree, since the NumberPicker wheels sit inside the date and
        // time pickers.
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(mLoop);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLoop(group.getChildAt(i));
            }
        }
    }

    private Calendar clamp(Calendar c) {
        if (mStart != null && c.before(mStart)) {
            // Returns a copy so a caller that changes the result cannot move the stored limit.
            return (Calendar) mStart.clone();
        }
        if (mEnd != null && c.after(mEnd)) {
            return (Calendar) mEnd.clone();
        }
        return c;
    }

    private Calendar parse(String text, Calendar fallback) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(mFormat.parse(text));
            return c;
        } catch (ParseException | NullPointerException e) {
            // A null text makes parse throw NullPointerException, caught together with
            // ParseException, so both give the fallback.
            return fallback;
        }
    }
}
