/*
 * Shows the approval status of one TA claim request. The claim arrives as a serializable argument
 * and is stored in the view model. An observer on the view model's claim data turns its approval
 * flag into a colored status label. Lifecycle order matters: onAttach keeps the context and
 * onCreateView builds the binding. Then onActivityCreated creates and binds the view model, loads
 * the argument and only then starts observing.
 */
package com.dalveno.generic.ui.taDa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;
import com.dalveno.rtm.R;

import viewmodel.TaClaimRequestDetailsViewModel;

import java.util.Objects;

import loadDistributorDelivery.TaClaimRequestDetailsBinding;

import utils.UiUtils;

public class TaClaimRequestDetailsFragment extends Fragment {

    // UI
    private TaClaimRequestDetailsBinding binding;

    // OTHER
    private Context context;
    /**
     * Scoped to this fragment; it holds the claim handed over by the list screen.
     */
    private TaClaimRequestDetailsViewModel viewModel;

    public TaClaimRequestDetailsFragment() {
    }

    private void loadDetailsFromArguments() {
        final Bundle bundle = getArguments();
        if (bundle == null) return;
        // Uses the same key the list screen writes when opening details. A missing entry yields
        // null, which is passed to the view model unchanged.
        TaClaimRequestListDto details = (TaClaimRequestListDto) bundle.getSerializable("DETAILS_KEY");
        viewModel.setClaim(details);
    }

    private void initViews() {}

    /**
     * Maps the three-state approval flag to a word and a color: null gives PENDING, true gives
     * APPROVED and false gives REJECTED. The final label is built by UiUtils from the status
     * caption, a gray color, the status color and that word.
     */
    private void showStatus(TaClaimRequestListDto claim) {
        String status;
        int statusColor;
        if(claim.isApproved() == null) {
            status = "PENDING";
            statusColor = R.color.colorPending;
        } else if(claim.isApproved()) {
            status = "APPROVED";
            statusColor = R.color.colorApproved;
        } else {
            status = "REJECTED";
            statusColor = R.color.colorRejected;
        }
        binding.statusView.setText(status);
        CharSequence spannable = UiUtils.getColoredText(context, R.color.colorTextGray, statusColor, R.string.common_status, status);
        binding.statusView.setText(spannable);
    }

    private void observeDetails() {
        final LiveData<TaClaimRequestListDto> data = viewModel.getClaimData();
        observeDetailsData(data);
    }

    private void observeDetailsData(LiveData<TaClaimRequestListDto> data) {
        // Bound to the view lifecycle, so the observer goes away with the view. LiveData still
        // delivers the value already set from the arguments once the view starts.
        data.observe(getViewLifecycleOwner(), claim -> {
            showStatus(claim);
        });
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, since binding is assigned there. Loading the arguments
        // before observing lets the first delivery show the claim at once.
        viewModel = new ViewModelProvider(this).get(TaClaimRequestDetailsViewModel.class);
        binding.setViewModel(viewModel);
        loadDetailsFromArguments();
        initViews();
        observeDetails();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,R.layout.ta_claim_request_details_fragment,container,false);
        // Lets data-bound expressions in the layout follow LiveData from the view model.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // Appbar setup
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }
}
