/*
 * Shows a date picker whose initial and latest selectable date are both today's date 13 years
 * back, and forwards the chosen date to one listener. newInstance stores the listener,
 * onCreateDialog builds the dialog with this fragment as its callback, and onDateSet passes the
 * year, zero-based month and day on through notifyDateSet.
 */
package com.ralvonix.ewallet.sdk.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Kept only in memory; notifyDateSet drops the selection while this is null.
     */
    private DateSetListener listener;

    public void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    protected void notifyDateSet(int year, int month, int day) {
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }

    public static DatePickerFragment newInstance(DateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar date = Calendar.getInstance();
        // Moves the calendar back 13 years and keeps month, day and time. The result is both the
        // starting selection and the max date, so no later date can be picked: if today is day D
        // of year Y, day D of year Y−13 is the latest choice.
        date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 13);

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        picker.getDatePicker().setMaxDate(date.getTimeInMillis());

        return picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        notifyDateSet(year, month, day);
    }

    public interface DateSetListener {
        void onDateSelected(int year, int month, int day);
    }
}
