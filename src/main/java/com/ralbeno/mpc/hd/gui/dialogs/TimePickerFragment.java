/*
 * Opens a time dialog set to the current time, in the device's 12- or 24-hour format. On
 * confirmation it turns the chosen hour and minute into the next future moment with that clock
 * time and hands it to the sleep timer.
 */
package com.ralbeno.mpc.hd.gui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.ralbeno.mpc.hd.options.AdvancedOptionsFragment;

import java.util.Calendar;

/**
 * Picks a time of day. With the int argument "action" 0 it sets the sleep timer to its next occurrence.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final int ACTION_SLEEP = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time not strictly after now moves to the next day. Example: at 23:30:15, choosing
        // 07:00 or 23:30 gives that time tomorrow in both cases, because seconds were cleared.
        if (!time.after(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Missing arguments or a missing key fall back to the sleep action, and any other value
        // does nothing.
        int action = getArguments() == null ? ACTION_SLEEP : getArguments().getInt("action", ACTION_SLEEP);
        if (action == ACTION_SLEEP) {
            AdvancedOptionsFragment.setSleepTimer(getActivity(), time);
        }
    }
}
