/*
 * Keeps a date-of-birth text field and a date picker dialog in step. The field holds a long-form
 * date such as "March 4, 1990" in the member's locale, and every reader parses it back with the
 * same locale-bound formatter. show() seeds the dialog from the field, onDateSet() writes the
 * chosen date back, and the dismiss and cancel callbacks clear the flag that blocks a second
 * dialog. updateStrings() must run on a locale change, because text written in the old locale only
 * parses with the old formatter.
 */
package com.alrarel.app.customviews;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.alrarel.app.utilities.PrettyTime;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*  This is a wrapper class to make the com.wdullaer material library easier to use
    when we are showing the date of birth. It set ups the locale and pretty-printing,
    as well as handling the asynchronous behavior of showing the picker. If it detects
    that the view has been dismissed or canceled it considered open to be false */
public class AlraRelDatePicker implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private Locale locale;
    private SimpleDateFormat longFormFormatter;
    private EditText dobInput;
    /**
     * True from show() until the dialog is dismissed or cancelled; while set, show() does nothing.
     */
    private boolean open;

    public AlraRelDatePicker(EditText dobInput, Locale memberLocale) {
        locale = memberLocale;
        longFormFormatter = PrettyTime.getFormatter("MMMM d, yyyy", locale);
        this.dobInput = dobInput;
    }

    /**
     * Returns the current date when the field is empty or does not parse, so the picker then opens
     * on today.
     */
    public Calendar getDobCalendar() {
        Calendar dobCal = Calendar.getInstance();
        String dobText = dobInput.getText().toString();
        if (!Strings.isNullOrEmpty(dobText)) {
            Date dob = null;
            try {
                dob = longFormFormatter.parse(dobText);
                dobCal.setTime(dob);
            }
            catch (ParseException exception) {

            }
        }
        return dobCal;
    }

    /**
     * Gives an empty string for an empty or unparsable field, so callers can treat "" as no date.
     */
    public String getIsoFormatted() {
        String dobText = dobInput.getText().toString();
        String isoFormatted = "";
        if (!Strings.isNullOrEmpty(dobText)) {
            Date dob = null;
            try {
                dob = longFormFormatter.parse(dobText);
                isoFormatted = PrettyTime.isoFormat(dob);
            }
            catch (ParseException exception) {

            }
        }
        return isoFormatted;
    }

    public void show(FragmentManager fragmentManager,  String tag) {
        if (!open) {
            Calendar dobCal = getDobCalendar();
            int year = dobCal.get(Calendar.YEAR);
            int month = dobCal.get(Calendar.MONTH);
            int day = dobCal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
            // reset the open state whenever the dialog goes away
            datePickerDialog.setOnDismissListener(this);
            datePickerDialog.setOnCancelListener(this);

            // Caps the selectable date at now, so a birth date cannot lie in the future.
            datePickerDialog.setMaxDate(Calendar.getInstance());
            datePickerDialog.show(fragmentManager, tag);
            open = true;
        }
    }

    public void onDismiss(DialogInterface dialogInterface) {
        open = false;
    }

    public void onCancel(DialogInterface dialogInterface) {
        open = false;
    }

    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        // month is zero-based like Calendar.MONTH, matching what show() passed in; the time of day
        // stays at the current time.
        dob.set(year, month, day);
        dobInput.setText(PrettyTime.toLongFormDisplay(dob.getTimeInMillis(), locale));
    }

    public void updateStrings(Locale memberLocale) {
        // reformat text if present in new locale
        String dobText = dobInput.getText().toString();
        if (!Strings.isNullOrEmpty(dobText)) {
            Date dob = null;
            try {
                // The old formatter is still in place here and is replaced only at the end;
                // swapping the order would fail to read old-locale text and clear the field.
                dob = longFormFormatter.parse(dobText);
                dobInput.setText(PrettyTime.toLongFormDisplay(dob, memberLocale));
            }
            catch (ParseException exception) {
                dobInput.setText("");
            }
        }
        locale = memberLocale;
        longFormFormatter = PrettyTime.getFormatter("MMMM d, yyyy", locale);
    }

    /**
     * Only an empty value on a required field fails; dateStr is not parsed, so any non-empty text
     * passes.
     */
    public boolean validate(String dateStr, boolean required) {
        if (!Strings.isNullOrEmpty(dateStr) || !required) {
            return true;
        }
        else {
            return false;
        }
    }
}
