/*
 * Collects a movement request and sends it to the server. The date lives in one Calendar that both
 * the date picker and submit use. submit checks the times and the destination before any network
 * call. On success, a flag is set on the activity-wide shared view model before the screen
 * navigates up.
 */
package com.dalveno.generic.ui.movement;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.dto.MovementAddRequest;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import java.util.Calendar;

import api.ApiCallback;
import api.MovementService;
import filter.SharedMovementViewModel;
import helper.ApiClientProvider;
import retrofit2.Response;
import u9.ValidationUtils;
import utils.DateUtils;
import utils.UiUtils;

/**
 * A new movement request of the signed-in user: the day, the hours (HH:mm) and where to. Once the
 * server has stored it, the list is asked to load again and the screen closes.
 */
public class MovementAddFragment extends Fragment {

    /**
     * Starts at the current day; the picker overwrites only year, month and day, and formatApiDate
     * later reads it for the request.
     */
    private final Calendar date = Calendar.getInstance();
    private TextView dateText;
    private EditText fromTime;
    private EditText toTime;
    private EditText destination;
    private EditText reason;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.movement_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dateText = view.findViewById(R.id.tv_movement_date);
        fromTime = view.findViewById(R.id.et_from_time);
        toTime = view.findViewById(R.id.et_to_time);
        destination = view.findViewById(R.id.et_destination);
        reason = view.findViewById(R.id.et_reason);
        dateText.setText(DateUtils.formatDate(date));
        // DatePickerDialog hands back a zero-based month, which Calendar.set also expects, so it
        // is passed through unchanged.
        dateText.setOnClickListener(v -> new DatePickerDialog(requireContext(), (picker, y, m, d) -> {
            date.set(y, m, d);
            dateText.setText(DateUtils.formatDate(date));
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show());
        view.findViewById(R.id.submit_button).setOnClickListener(v -> submit());
    }

    private void submit() {
        String from = fromTime.getText().toString().trim();
        String to = toTime.getText().toString().trim();
        // The pattern accepts only two-digit 00:00 to 23:59. Because both strings have that fixed
        // width, comparing them as text compares them as times: "09:30" is before "10:00". An end
        // equal to or before the start is refused, so 22:00 to 01:00 cannot be entered.
        if (!from.matches("([01]\\d|2[0-3]):[0-5]\\d") || !to.matches("([01]\\d|2[0-3]):[0-5]\\d") || from.compareTo(to) >= 0) {
            UiUtils.showToast(requireContext(), R.string.movement_invalid_time);
            return;
        }
        if (ValidationUtils.isEmpty(destination.getText().toString())) {
            UiUtils.showToast(requireContext(), R.string.movement_destination_required);
            return;
        }
        // The server gets seconds as well: "09:30" goes out as "09:30:00". Destination and reason
        // are trimmed; the reason may be empty.
        MovementAddRequest request = new MovementAddRequest(DateUtils.formatApiDate(date), from + ":00", to + ":00",
                destination.getText().toString().trim(), reason.getText().toString().trim());
        ApiClientProvider.get(requireContext()).create(MovementService.class).add(request)
                .enqueue(new ApiCallback<BaseAddResponse>(requireContext()) {
                    @Override
                    public void onSuccess(Response<BaseAddResponse> response) {
                        // The answer can arrive after the fragment has left its activity, and
                        // requireContext and the navigation calls would then fail.
                        if (!isAdded()) return;
                        UiUtils.showToast(requireContext(), R.string.movement_request_added);
                        // The view model is scoped to the activity, so the screen this one returns
                        // to can read the flag.
                        new ViewModelProvider(requireActivity()).get(SharedMovementViewModel.class).setApproved(true);
                        NavHostFragment.findNavController(MovementAddFragment.this).navigateUp();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error dialog shows only while the fragment is still attached.
                        if (isAdded()) UiUtils.showDialog(requireContext(), R.string.dialog_title_error, t.getMessage());
                    }
                });
    }
}
