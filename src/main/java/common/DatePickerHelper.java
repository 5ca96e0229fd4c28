package common;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/** Date pickers that answer with the part of the date the screen needs. */
public class DatePickerHelper {

    /** Receives the picked month (month from 0, as Calendar counts). */
    public interface MonthListener {
        void onMonthSelected(int year, int month);
    }

    /** Receives the picked day. */
    public interface DateListener {
        void onDateSelected(Calendar date);
    }

    /**
     * Shows a date picker on the selected day (today when none); the picked day goes to the
     * listener. The picker offers no day before today when fromToday is set, and none after today
     * when untilToday is.
     */
    public static void show(Context context, Calendar selected, DateListener listener, boolean fromToday, boolean untilToday) {
        Calendar day = selected == null ? Calendar.getInstance() : selected;
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            listener.onDateSelected(picked);
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        if (fromToday) dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        if (untilToday) dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /** Shows a date picker on the selected month; the picked day's year and month go to the listener. */
    public static void showMonthPicker(Context context, Calendar selected, MonthListener listener) {
        new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> listener.onMonthSelected(year, month),
                selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), 1).show();
    }
}
