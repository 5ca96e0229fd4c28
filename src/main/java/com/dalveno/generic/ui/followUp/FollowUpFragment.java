/*
 * Shows the follow-up dates for one details id, which it reads from the fragment arguments. It
 * requests the follow-up list once for each fragment instance and stores the response in a
 * fragment-scoped view model. Rows are drawn only from the view model's dates LiveData. The
 * arguments must be read before the request, because the request takes its id from the view model.
 * The request is asynchronous, and its reply comes back through onResult because the fragment is
 * the listener.
 */
package com.dalveno.generic.ui.followUp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.response.FollowUpListResponseData;
import com.dalveno.rtm.R;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import v7.FollowUpViewModel;

import x3.FollowUpListApi;

import z1.FragmentFollowUpBinding;
import z1.ItemFollowUpDateRowBinding;

public class FollowUpFragment extends Fragment implements ClaimResponseListener {

    private FragmentFollowUpBinding binding;
    private FollowUpViewModel viewModel;
    private Context context;

    // Prevents the follow-ups from being requested again when the view is recreated.
    private boolean detailsLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so the id and the follow-ups survive a view
        // rebuild for as long as the fragment instance lives.
        viewModel = new ViewModelProvider(this).get(FollowUpViewModel.class);

        readDetailsId();
        // The observer is tied to the view lifecycle and is registered again on every view
        // creation. LiveData hands the new observer its latest list, so the rows are redrawn
        // without a second request.
        observeFollowUps();

        // On a rebuilt view the flag is already true, so only the observer is set up again.
        if (!detailsLoaded) {
            loadFollowUps();
        }
        detailsLoaded = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_follow_up, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Reads DETAILS_ID_KEY from the fragment arguments and stores it in the ViewModel.
     */
    private void readDetailsId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing argument makes the
            // request go out with id 0.
            viewModel.setDetailsId(arguments.getLong("DETAILS_ID_KEY"));
        }
    }

    /**
     * Kicks off the API request for the current details id.
     */
    private void loadFollowUps() {
        requestFollowUps();
    }

    /**
     * Toggles empty state and populates the date list container.
     */
    private void showDates(List<String> dates) {
        // A delivery can arrive after onDestroyView has set binding to null, so it is dropped
        // here.
        if (binding == null) {
            return;
        }

        // The container is cleared first, so each delivery rebuilds the list instead of adding to
        // it. Two deliveries of three dates leave three rows, not six.
        binding.dateContainer.removeAllViews();

        // Null and empty are treated the same way: the empty layout is shown and the list layout
        // is hidden.
        boolean isEmpty = dates == null || dates.isEmpty();
        UiUtils.setVisible(binding.emptyLayout, isEmpty);
        UiUtils.setVisible(binding.listLayout, !isEmpty);

        if (isEmpty) {
            return;
        }

        for (String date : dates) {
            addDateRow(date);
        }
    }

    /**
     * Inflates a single date row and appends it into the date list container.
     */
    private void addDateRow(String date) {
        // The row is inflated with attachToRoot false so that its binding can be filled before it
        // is added to the container explicitly.
        ItemFollowUpDateRowBinding rowBinding =
                DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                        R.layout.item_follow_up_date_row, binding.dateContainer, false);
        rowBinding.setDate(DateUtils.formatDate(date));
        binding.dateContainer.addView(rowBinding.getRoot());
    }

    /**
     * Requests the follow-ups for the current details id.
     */
    private void requestFollowUps() {
        // The id is taken from the view model at call time, so readDetailsId has to run before
        // this.
        new FollowUpListApi(context, this).execute(viewModel.getDetailsId());
    }

    /**
     * Wires LiveData observers to reactively bind data to the UI.
     */
    private void observeFollowUps() {
        observeDates(viewModel.getDates());
    }

    /**
     * Observes the list of dates and refreshes the list UI on change.
     */
    private void observeDates(LiveData<List<String>> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::showDates);
    }

    /**
     * Receives the API response and stores the fetched follow-up list in the ViewModel.
     */
    @Override
    public void onResult(ApiResult result) {
        // A null result or a non-success code is ignored without any message, and the previously
        // stored follow-ups stay in place.
        if (result == null || !ValidationUtils.isEqual(result.getKey(), FollowUpListApi.SUCCESS_CODE)) {
            return;
        }
        try {
            // An error payload is thrown into the catch. A payload of an unexpected type fails the
            // cast and lands in the same place, and both cases are only logged.
            if (result.getData() instanceof ApiError) {
                throw new Exception();
            }
            FollowUpListResponseData data = (FollowUpListResponseData) result.getData();
            // The screen is not touched here. It changes only through the dates LiveData observed
            // in observeDates.
            viewModel.setFollowUps(data.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
