/*
 * Builds an AlertDialog with a year NumberPicker and a month NumberPicker side by side, preset to
 * the given year and month. OK reads both pickers and passes the values to the listener along with
 * the formatted text. Cancel only closes the dialog.
 */
package com.tormelin.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a year and a month (1-based) of the last few years. A year of 0 starts at the current
 * month.
 */
public class DatePickerDialog extends AlertDialog {

    private static final int YEARS_BACK = 5;

    public interface OnPickListener {
        /** {@code showText} is the pick as "yyyy-MM". */
        void onPick(int year, int month, String showText);
    }

    public DatePickerDialog(Context context, int year, int month, final OnPickListener listener) {
        super(context);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (year <= 0) {
            year = thisYear;
            month = now.get(Calendar.MONTH) + 1;
        }
        final NumberPicker yearPicker = new NumberPicker(context);
        // The year range runs from five years back to this year and is widened to include the
        // given year; with this year Y and a given year Y-8, the range is Y-8 to Y.
        yearPicker.setMinValue(Math.min(year, thisYear - YEARS_BACK));
        yearPicker.setMaxValue(Math.max(year, thisYear));
        yearPicker.setValue(year);
        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // A month outside 1 to 12 is clamped, so 0 shows as 1 and 13 shows as 12.
        monthPicker.setValue(Math.max(1, Math.min(12, month)));

        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.addView(yearPicker);
        root.addView(monthPicker);
        setView(root);
        // A null listener makes Cancel simply dismiss the dialog.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int y = yearPicker.getValue();
                int m = monthPicker.getValue();
                if (listener != null) {
                    // Zero-padding turns month 3 into "03" in the text, while the int arguments
                    // keep the plain values.
                    listener.onPick(y, m, String.format(Locale.US, "%04d-%02d", y, m));
                }
            }
        });
    }
}
