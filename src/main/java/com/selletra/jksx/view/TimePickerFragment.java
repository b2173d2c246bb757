package com.selletra.jksx.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker dialog opened on the current time. Callers subclass it and override onTimeSet.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePickerDialog.OnTimeSetListener mTarget = this;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), mTarget, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }

    /**
     * Callers override onTimeSet in an anonymous subclass, which a FragmentManager refuses to add
     * (API 26 and up). So a plain TimePickerFragment is added instead and reports to this one.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (getClass() == TimePickerFragment.class) {
            super.show(manager, tag);
            return;
        }
        TimePickerFragment shown = new TimePickerFragment();
        shown.mTarget = this;
        shown.show(manager, tag);
    }
}
