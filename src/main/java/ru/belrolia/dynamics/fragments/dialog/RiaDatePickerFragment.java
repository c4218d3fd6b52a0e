/*
 * Shows a DatePicker whose start date and limits come from the "ARCHIVE", "DATE_START" and
 * "DATE_END" millisecond arguments, where 0 means unset. "Ready" reports the picked day to the
 * OnDateSetListener. The second button either calls OnResetToArchiveListener or, if none is set,
 * reports today's date. The setters must be called before the view is created, because
 * onCreateView reads mIsMax and chooses the button's behaviour from the listeners only once.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.RiaDateUtils;

public class RiaDatePickerFragment extends DialogFragment
        implements DatePicker.OnDateChangedListener {


    private DatePicker mDatePicker;
    /**
     * Arguments copied in onCreateView. A value of 0 means the bound was not given.
     */
    long stopLong, startLong, archiveLong;
    /**
     * Selects which bound the initial date comes from when no archive date is given. True means
     * the end of the range (stop), false means the start.
     */
    boolean mIsMax = true;
    DatePickerDialog.OnDateSetListener mOnDateSetListener;
    OnResetToArchiveListener mOnResetToArchiveListener;


    public void setIsMax(boolean isMax) {
        this.mIsMax = isMax;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
        this.mOnDateSetListener = listener;
    }

    public void setOnResetToArchiveListener(OnResetToArchiveListener listener){
        this.mOnResetToArchiveListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_picker, null);



        AppCompatTextView resetBtn = (AppCompatTextView) view.findViewById(R.id.reset_to_archive_btn);
        View.OnClickListener onClickResetToArchiveListener;
        // The choice is made once, at view creation, so a listener set later has no effect on this
        // button.
        if (mOnResetToArchiveListener != null) {
            onClickResetToArchiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnResetToArchiveListener.onResetToArchive();
                    RiaDatePickerFragment.this.dismiss();
                }
            };
        }
        else {
            // without an archive listener the button jumps to today
            resetBtn.setText(LocaleHelper.getString(R.string.news_today));
            onClickResetToArchiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long today = RiaDateUtils.getTodayTime();
                    // Today may be picked when the picker is in max mode, when there is no end
                    // bound, or when today is not after the end bound. If today is past the end
                    // bound, the click does nothing and the dialog stays open.
                    boolean isTodayAllowed = (mIsMax || stopLong == 0 || today <= stopLong);
                    if (isTodayAllowed) {
                        Date date = new Date();
                        date.setTime(today);

                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(today);
                        // The Calendar month is 0-based, which matches what DatePicker and
                        // OnDateSetListener use. mOnDateSetListener must be non-null here and in
                        // the ready button.
                        mOnDateSetListener.onDateSet(mDatePicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        RiaDatePickerFragment.this.dismiss();
                    }
                }
            };
        }

        resetBtn.setOnClickListener(onClickResetToArchiveListener);
        view.findViewById(R.id.ready_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnDateSetListener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                RiaDatePickerFragment.this.dismiss();
            }
        });

        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);

        Calendar calendar = Calendar.getInstance();

        // getArguments() must be non-null, so the caller has to set an arguments bundle before
        // showing the picker. Missing keys read as 0.
        archiveLong = getArguments().getLong("ARCHIVE");
        startLong = getArguments().getLong("DATE_START");
        stopLong = getArguments().getLong("DATE_END");

        long today = RiaDateUtils.getTodayTime();

        // Branch order: an archive date wins and becomes the initial day, capped at today.
        // Otherwise, in max mode the picker opens on stop, allows nothing before start and nothing
        // after today. In min mode it opens on start and is capped at stop, or at today when stop
        // is 0. When the chosen bound is 0, it opens on the current date.
        if(archiveLong != 0) {
            calendar.setTimeInMillis(archiveLong);
            mDatePicker.setMaxDate(today);
        }
        else if(mIsMax) {
            if (stopLong != 0)
                calendar.setTimeInMillis(stopLong);
            if (startLong != 0)
                mDatePicker.setMinDate(startLong);
            mDatePicker.setMaxDate(today);
        }
        else {
            if(startLong != 0) {
                calendar.setTimeInMillis(startLong);
            }
            if (stopLong != 0)
                mDatePicker.setMaxDate(stopLong);
            else
                mDatePicker.setMaxDate(today);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        // Passing this registers onDateChanged, which ignores changes, so the selection is only
        // read when "Ready" is pressed.
        mDatePicker.init(year, month, day, this);


        Dialog dialog = getDialog();
        // The title is removed here, before DialogFragment attaches the content view to the
        // dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

    }


    /**
     * Implemented by callers that want the second button to restore an archive state instead of
     * jumping to today.
     */
    public interface OnResetToArchiveListener {
        void onResetToArchive();
    }

}
