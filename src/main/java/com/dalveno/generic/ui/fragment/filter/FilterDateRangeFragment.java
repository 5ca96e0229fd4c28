/*
 * Shows a start date and an end date and lets the user change either one through a
 * DatePickerDialog opened from an icon. Each confirmed pick updates the matching text view and
 * reports both dates to the hosting context, if that context implements DateRangeListener. The two
 * icons' view ids act as keys that tell the start and end paths apart. A range given through
 * setRange before the view exists is kept and displayed once onCreateView runs.
 */
package com.dalveno.generic.ui.fragment.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalveno.rtm.R;

import java.util.Calendar;

import utils.DateUtils;

public class FilterDateRangeFragment extends Fragment {

    private Calendar startDate;
    private Calendar endDate;

    private TextView startText;
    private TextView endText;

    private ImageView startIcon;
    private ImageView endIcon;

    /**
     * The listener is set in onAttach from the host context and stays null when the host does not
     * implement the interface.
     */
    private DateRangeListener listener;
    private Context context;

    public interface DateRangeListener {

        void onDateRangeChanged(Calendar startDate, Calendar endDate);
    }

    /**
     * The caller's Calendar references are stored as they are, so later picks change those same
     * objects in place. Calling this before the view exists is allowed: the update methods skip
     * null text views, and onCreateView refreshes them later.
     */
    public void setRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        refreshDates();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // If the host does not implement DateRangeListener, the cast fails and is logged. The
            // listener then stays null, so picks still update the texts but are never reported.
            listener = (DateRangeListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter_date_range, container, false);

        startText = view.findViewById(R.id.tv_start_date);
        endText = view.findViewById(R.id.tv_end_date);

        startIcon = view.findViewById(R.id.iv_start_date);
        endIcon = view.findViewById(R.id.iv_end_date);

        startIcon.setOnClickListener(this::onStartClicked);
        endIcon.setOnClickListener(this::onEndClicked);

        refreshDates();

        return view;
    }

    private void refreshDates() {
        updateStartText();
        updateEndText();
    }

    private void onStartClicked(View view) {
        // The icon's view id is used as the key that getSelectedDate and the picker callback
        // compare against.
        showPicker(startIcon.getId());
    }

    private void onEndClicked(View view) {
        showPicker(endIcon.getId());
    }

    private void showPicker(int id) {
        showDatePicker(id, getSelectedDate(id));
    }

    private Calendar getSelectedDate(int id) {
        if (id == startIcon.getId()) {
            return startDate;
        } else if (id == endIcon.getId()) {
            return endDate;
        }
        // An id that matches neither icon gives null, and the picker then opens on today.
        return null;
    }

    private void updateStartText() {
        // A null date leaves whatever text the layout already holds.
        if (startDate != null && startText != null) {
            startText.setText(String.format("%s", DateUtils.formatDate(startDate)));
        }
    }

    private void updateEndText() {
        if (endDate != null && endText != null) {
            endText.setText(String.format("%s", DateUtils.formatDate(endDate)));
        }
    }

    private void showDatePicker(int id, Calendar calendar) {

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The branch is chosen by the icon id captured when the dialog was opened. A
                // missing date is created from the current moment. Only year, month and day are
                // set, so the time of day of that calendar is kept.
                if (id == startIcon.getId()) {
                    if (startDate == null) {
                        startDate = Calendar.getInstance();
                    }
                    startDate.set(Calendar.YEAR, year);
                    startDate.set(Calendar.MONTH, month);
                    startDate.set(Calendar.DAY_OF_MONTH, day);
                    updateStartText();
                } else if (id == endIcon.getId()) {
                    if (endDate == null) {
                        endDate = Calendar.getInstance();
                    }
                    endDate.set(Calendar.YEAR, year);
                    endDate.set(Calendar.MONTH, month);
                    endDate.set(Calendar.DAY_OF_MONTH, day);
                    updateEndText();
                }

                // Both dates are always passed on, and either one may still be null if only the
                // other has been picked.
                if (FilterDateRangeFragment.this.listener != null) {
                    FilterDateRangeFragment.this.listener.onDateRangeChanged(startDate, endDate);
                }
            }
        };

        // With no date chosen the picker opens on today. The month passes straight through because
        // Calendar and DatePickerDialog both count months from 0.
        Calendar c = (calendar == null) ? Calendar.getInstance() : (Calendar) calendar.clone();

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                listener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
}
