/*
 * Merges the date fixed at construction with the picked time in the shared Calendar, stores the
 * Date in the ObjectRef and shows it as text.
 */
package com.selvino.fp_vpn_pro;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

/**
 * Second step of DateThenTimePickerListener: the chosen date and time become one Date, kept in
 * callback.element (read by the export as the expiry date) and shown in dateView.
 */
public final class TimeSlotListener implements TimePickerDialog.OnTimeSetListener {
    public final Calendar calendar;
    public final int year;
    public final int month;
    public final int dayOfMonth;
    public final Ref.ObjectRef callback;
    public final TextView dateView;

    public TimeSlotListener(Calendar calendar, int year, int month, int dayOfMonth, Ref.ObjectRef callback, TextView dateView) {
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.callback = callback;
        this.dateView = dateView;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = this.calendar;
        // month is zero-based as Calendar expects; seconds and, below, milliseconds are zeroed so
        // the Date holds whole minutes.
        calendar.set(this.year, this.month, this.dayOfMonth, hourOfDay, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.callback.element = calendar.getTime();
        // Example: hour 9 and minute 7 show as "09:07" after the date.
        this.dateView.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(calendar.getTime()));
    }
}
