/*
 * Lets the user pick one of twelve two-hour slots of a day on a NumberPicker. The start value
 * comes from the "24_HOURS" argument and the range limit from the "ARCHIVE" day. "Ready" sends the
 * chosen slot to OnTimeRangeChangeListener as millisecond offsets from midnight plus its label.
 * "Whole day" only dismisses, without calling the listener.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.util.RiaDateUtils;

public class TimePickerFragment extends DialogFragment
        implements NumberPicker.OnValueChangeListener {


    /**
     * Index i covers hours 2i up to 2i+2, which lets onCreateView turn an hour into an index with
     * hour / 2. For example, 14:30 maps to index 7, "14:00 - 16:00".
     */
    final static String[] displayedValues = { "00:00 - 02:00", "02:00 - 04:00", "04:00 - 06:00",
            "06:00 - 08:00", "08:00 - 10:00", "10:00 - 12:00",
            "12:00 - 14:00", "14:00 - 16:00", "16:00 - 18:00",
            "18:00 - 20:00", "20:00 - 22:00", "22:00 - 24:00"};
    NumberPicker mNumberPicker;
    OnTimeRangeChangeListener mTimeRangeChangeListener;


    public void setListener(OnTimeRangeChangeListener timeRangeChangeListener) {
        this.mTimeRangeChangeListener = timeRangeChangeListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_range, null);

        String date24Hours = getArguments().getString("24_HOURS");
        Date today = new Date();
        today.setTime(RiaDateUtils.getTodayTime());

        long currentArchive = getArguments().getLong("ARCHIVE");
        // The start string is parsed by RiaDateUtils. Its hour picks the initially shown slot,
        // which is always between 0 and 11.
        Date currentDate = RiaDateUtils.parseStartDate(date24Hours);

        int currentIndex, maxIndex;

        Calendar c = GregorianCalendar.getInstance();
        c.setTime(currentDate);
        currentIndex = c.get(Calendar.HOUR_OF_DAY) / 2;


        c = GregorianCalendar.getInstance();
        Date archiveDate = new Date();
        archiveDate.setTime(currentArchive);
        c.setTime(archiveDate);

        // for today only the ranges up to the current hour can be picked
        boolean isToday = archiveDate.getDate() == today.getDate()
                && archiveDate.getMonth() == today.getMonth()
                && archiveDate.getYear() == today.getYear();
        if(isToday) {
            c.setTime(today);
            // On the current day, slots after the one containing the current hour are cut off. For
            // example, at hour 9 maxIndex is 4, so "08:00 - 10:00" is the last slot that can be
            // chosen.
            maxIndex = c.get(Calendar.HOUR_OF_DAY) / 2;
        } else {
            maxIndex = -1;
        }


        view.findViewById(R.id.whole_day_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.ready_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = mNumberPicker.getValue();
                // Offsets are measured from midnight. For index 7, startTime is 7 × 2 × 3,600,000
                // = 50,400,000 and stopTime is 57,600,000. The product is computed in int and then
                // widened, and the largest value, 79,200,000, fits. mTimeRangeChangeListener must
                // be set through setListener before this point.
                long startTime = index * 2 * HOUR_IN_MILLISECONDS;
                long stopTime = startTime + HOUR_IN_MILLISECONDS * 2;
                mTimeRangeChangeListener.onTimeRangeChange(startTime, stopTime, displayedValues[index]);
                TimePickerFragment.this.dismiss();
            }
        });

        mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);

        // Blocking descendant focus stops the picker's inner edit field from taking focus and
        // opening the keyboard, so values can only be scrolled.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPicker.setOnValueChangedListener(this);
        mNumberPicker.setMinValue(0);
        // setDisplayedValues is applied before setMaxValue narrows the range. The array still
        // holds all twelve labels, and NumberPicker indexes into it by value.
        mNumberPicker.setDisplayedValues(displayedValues);
        if(maxIndex != -1)
            mNumberPicker.setMaxValue(maxIndex);
        else
            mNumberPicker.setMaxValue(displayedValues.length - 1);
        if(currentIndex != -1)
            mNumberPicker.setValue(currentIndex);




        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    /**
     * An instance field initialized after the methods above in source order, but still set before
     * any of them runs, because field initializers complete during construction.
     */
    final int HOUR_IN_MILLISECONDS = 60*60*1000;

    /**
     * Changes are not tracked while scrolling. The value is read only when "Ready" is pressed.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {


    }



    public interface OnTimeRangeChangeListener{
        void onTimeRangeChange(long startTime, long stopTime, String startStopTime);
    }

}
