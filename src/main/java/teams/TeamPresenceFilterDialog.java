/*
 * Opens a date picker on the day already held by the shared SharedTeamViewModel, or on today when
 * none is set. Picking a day stores it as a new DateSelection and raises the reload flag, which is
 * how the presence list learns to fetch again.
 */
package teams;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import dates.DateSelection;
import shared.SharedTeamViewModel;

/** Picks the day of the team presence: it becomes the shared selected date and the list is asked to load again. */
public class TeamPresenceFilterDialog extends DialogFragment {

    public static TeamPresenceFilterDialog newInstance() {
        return new TeamPresenceFilterDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the list screen reads the same shared model this dialog
        // writes.
        SharedTeamViewModel shared = new ViewModelProvider(requireActivity()).get(SharedTeamViewModel.class);
        Calendar day = shared.getSelectedDate() != null ? shared.getSelectedDate().getCalendar() : Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (picker, year, month, dayOfMonth) -> {
            // Starts from now, so only year, month and day change; the month arrives zero-based
            // from the picker, e.g. 2 for March, which Calendar.set expects.
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            DateSelection selection = new DateSelection();
            selection.setCalendar(picked);
            shared.setSelectedDate(selection);
            shared.setReloadRequested(true);
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
