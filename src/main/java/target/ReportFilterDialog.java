/*
 * A date picker that opens on the current filter's day, or on today. On confirmation it writes a
 * new ReportFilter dated the first of the picked month and copies over the previous market level.
 * Subclasses override filterSource to edit a different activity-scoped view model.
 */
package target;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import model.ReportFilter;

/** The target report's filter: picking a day chooses its month; the market level stays. */
public class ReportFilterDialog extends DialogFragment {

    public static ReportFilterDialog newInstance() {
        return new ReportFilterDialog();
    }

    /** The activity-scoped view model whose filter this dialog changes. */
    protected Class<? extends AchievementViewModel> filterSource() {
        return AchievementViewModel.class;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AchievementViewModel viewModel = new ViewModelProvider(requireActivity()).get(filterSource());
        ReportFilter current = viewModel.getFilter().getValue();
        // Falls back to today when there is no filter or the filter has no date.
        Calendar shown = current != null && current.getDate() != null ? current.getDate() : Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar date = Calendar.getInstance();
            // The day is forced to 1, so picking 17 March stores 1 March; the time fields keep the
            // current time.
            date.set(year, month, 1);
            ReportFilter filter = new ReportFilter();
            filter.setDate(date);
            filter.setMarketLevel(current == null ? null : current.getMarketLevel());
            // setValue notifies the observers, so every tab watching this view model reloads.
            viewModel.setFilter(filter);
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
    }
}
