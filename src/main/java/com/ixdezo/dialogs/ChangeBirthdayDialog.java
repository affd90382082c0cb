/*
 * Opens a date picker that starts on the active profile's birthday, or on today when none is set,
 * and cannot go past today. It reports a new date only when its day, month or year differs from
 * the starting date. mLastDate first holds today for the max-date limit, then the starting date
 * for comparison, and after a reported change it holds the new date.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.Branding;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChangeBirthdayDialog extends Dialog implements DatePickerDialog.OnDateSetListener {
    private Calendar        mLastDate;
    private Callback        mCallback;

    public interface Callback {
        void onBirthdayChanged(long value);
    };

    public ChangeBirthdayDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback = callback;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        // Long.MIN_VALUE marks an unset birthday; in that case calendar and mLastDate are the same
        // instance set to today.
        long        value   = Profile.active().getBirthday();

        Calendar    calendar = mLastDate = Calendar.getInstance();
        if (value != Long.MIN_VALUE) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(value);
        }

        DatePickerDialog dialog = new DatePickerDialog(context, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        Branding.brandDatePicker(dialog.getDatePicker()).setMaxDate(mLastDate.getTimeInMillis());
        // Today is only the picker's limit; a pick is a change when it differs from the stored birthday.
        mLastDate = calendar;
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Built at local midnight, so the reported millis carry no time of day; year 1990, month
        // 4, day 12 gives midnight of 12 May 1990, because Calendar months start at zero.
        Calendar newDate = new GregorianCalendar(year, month, day);
        if (newDate.get(Calendar.DAY_OF_MONTH) != mLastDate.get(Calendar.DAY_OF_MONTH) ||
            newDate.get(Calendar.MONTH)        != mLastDate.get(Calendar.MONTH)        ||
            newDate.get(Calendar.YEAR)         != mLastDate.get(Calendar.YEAR)) {
            mLastDate = newDate;
            if (mCallback != null) mCallback.onBirthdayChanged(mLastDate.getTimeInMillis());
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangeBirthday";
    }
}
