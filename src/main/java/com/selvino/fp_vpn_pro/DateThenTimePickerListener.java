/*
 * Chains a date pick into a time pick. Once a date is set, a 24-hour TimePickerDialog opens. A
 * TimeSlotListener then receives the chosen time together with the picked year, month and day, the
 * shared calendar, the callback holder and the date view.
 */
package com.selvino.fp_vpn_pro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import kotlin.jvm.internal.Ref;

public final class DateThenTimePickerListener implements DatePickerDialog.OnDateSetListener {
   public final MainActivity activity;
   public final Calendar calendar;
   public final Ref.ObjectRef callback;
   public final TextView dateView;

   public DateThenTimePickerListener(MainActivity activity, Calendar calendar, Ref.ObjectRef callback, TextView dateView) {
      this.activity = activity;
      this.calendar = calendar;
      this.callback = callback;
      this.dateView = dateView;
   }

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
      Calendar calendar = this.calendar;
      Ref.ObjectRef callback = this.callback;
      TextView dateView = this.dateView;
      // DatePicker gives month zero-based (January is 0), and it is passed on unchanged.
      TimeSlotListener timeListener = new TimeSlotListener(calendar, year, month, dayOfMonth, callback, dateView);
      MainActivity activity = this.activity;
      // After the date, ask for the time, preset to 23:59
      new TimePickerDialog(activity, timeListener, 23, 59, true).show();
   }
}
