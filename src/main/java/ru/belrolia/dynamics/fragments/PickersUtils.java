/*
 * Static helpers that build, configure and show the time and date picker dialogs through the
 * activity's support fragment manager. Each returns the shown fragment so callers can check later
 * whether it is visible. A package-level formatter builds day.month.year strings with zero-padded
 * day and month.
 */
package ru.belrolia.dynamics.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.belrolia.dynamics.fragments.dialog.RiaDatePickerFragment;
import ru.belrolia.dynamics.fragments.dialog.TimePickerFragment;

public class PickersUtils {

    public static Fragment showTimePickerDialog(Context context, Bundle arguments, final TimePickerFragment.OnTimeRangeChangeListener listener) {
        TimePickerFragment timePicker = new TimePickerFragment();
        timePicker.setListener(listener);
        timePicker.setArguments(arguments);
        // The context must be an AppCompatActivity, or the cast throws ClassCastException; the
        // class's simple name is used as the fragment tag.
        timePicker.show(((AppCompatActivity) context).getSupportFragmentManager(), TimePickerFragment.class.getSimpleName());

        return timePicker;
    }

    public static Fragment showDatePickerDialog(final Context context, final DatePickerDialog.OnDateSetListener onDateSetListener, RiaDatePickerFragment.OnResetToArchiveListener onResetToArchiveListener, final Bundle arguments, Boolean isMax) {
        RiaDatePickerFragment datePicker = new RiaDatePickerFragment();
        datePicker.setOnDateSetListener(onDateSetListener);
        datePicker.setOnResetToArchiveListener(onResetToArchiveListener);
        datePicker.setArguments(arguments);
        // isMax is passed to the picker as a Boolean, null included.
        datePicker.setIsMax(isMax);

        datePicker.show(((AppCompatActivity) context).getSupportFragmentManager(), RiaDatePickerFragment.class.getSimpleName());

        return datePicker;
    }

    static String getFormattedString(int year, int month, int day) {
        // The month is taken as zero-based, so 0 becomes "1" and then "01". Example: month 0 and
        // day 5 give "05.01." followed by the year.
        String sMonth = String.valueOf(month + 1);
        String sDay = String.valueOf(day);

        if (sMonth.length() == 1) {
            sMonth = "0" + sMonth;
        }

        if (sDay.length() == 1) {
            sDay = "0" + sDay;
        }

        // %S upper-cases its argument, which leaves digit strings unchanged; the year is printed
        // with %d and is not padded.
        return String.format("%S.%S.%d", sDay, sMonth, year);
    }
}
