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

    /** Shows a date picker on the selected month; the picked day's year and month go to the listener. */
    public static void showMonthPicker(Context context, Calendar selected, MonthListener listener) {
        new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> listener.onMonthSelected(year, month),
                selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), 1).show();
    }
}
