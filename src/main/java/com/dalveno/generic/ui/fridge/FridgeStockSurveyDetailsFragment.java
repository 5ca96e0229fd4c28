/*
 * Shows one fridge stock survey in detail. readArguments puts the id from the fragment arguments
 * into FridgeStockSurveyDetailsViewModel. Each id the view model publishes starts a
 * StockSurveyDetailsTask, and its onResult callback stores the fetched DTO back in the view model.
 * The details observer then rebuilds the product rows, totals and image. onCreateView must create
 * the binding before onActivityCreated, which creates the view model before reading arguments and
 * attaching observers; tapping the image opens the current details' image through
 * ProductExpandableAdapter.
 */
package com.dalveno.generic.ui.fridge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyDetailsDto;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import d2.ProductExpandableAdapter;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import u9.ValidationUtils;

import y3.StockSurveyDetailsTask;

import y7.FridgeStockSurveyDetailsViewModel;

import z1.FridgeProductItemLayoutBinding;
import z1.FridgeStockSurveyDetailsFragmentBinding;

public class FridgeStockSurveyDetailsFragment extends Fragment implements ClaimResponseListener {

    /**
     * Holds the survey id and the fetched details as LiveData; it is created in onActivityCreated,
     * so every method that reads it depends on that having run.
     */
    private FridgeStockSurveyDetailsViewModel viewModel;
    private FridgeStockSurveyDetailsFragmentBinding detailsBinding;
    private Context context;

    private void observeViewModel() {
        observeDetailsId(viewModel.getDetailsId());
        observeDetails(viewModel.getDetails());
    }

    private void observeDetails(LiveData<FridgeStockSurveyDetailsDto> detailsDTOLiveData) {
        detailsDTOLiveData.observe(getViewLifecycleOwner(), dto -> bindDetails(dto));
    }

    /**
     * A null emission is ignored, leaving whatever rows, totals and image were bound before.
     */
    private void bindDetails(FridgeStockSurveyDetailsDto details) {
        if (details == null) return;
        showProductQuantities(details.getProductWiseQuantityList());
        showTotals(details.getTotalQuantity(), details.getTotalAmount());
        loadImage(details.getImageUrl());
    }

    private void observeDetailsId(LiveData<Long> detailsIdLiveData) {
        detailsIdLiveData.observe(getViewLifecycleOwner(), detailsId -> fetchDetails(detailsId));
    }

    /**
     * The id is read as a Serializable Long under DETAILS_ID_KEY; with no arguments the view model
     * gets no id from here and no fetch is started by this method.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Long detailsId = (Long) arguments.getSerializable("DETAILS_ID_KEY");
            viewModel.setDetailsId(detailsId);
        }
    }

    /**
     * The task reports back through this fragment's onResult, where the result is matched by its
     * action key.
     */
    private void fetchDetails(final Long detailsId) {
        new y3.StockSurveyDetailsTask(context, this).execute(detailsId);
    }

    private void showProductQuantities(List<FridgeStockSurveyDetailsDto.ProductWiseQuantity> productWiseQuantityList) {
        // Clearing first keeps a repeated details emission from appending a second copy of every
        // row.
        detailsBinding.productContainer.removeAllViews();

        // A null or empty list leaves the container empty.
        if (!ValidationUtils.isNotEmpty(productWiseQuantityList)) return;

        for (FridgeStockSurveyDetailsDto.ProductWiseQuantity productWiseQuantity : productWiseQuantityList) {
            // Null entries are skipped; an entry without a product still gets a row, with its name
            // and code left unset.
            if (productWiseQuantity == null) continue;
            // Inflate item layout dynamically
            final FridgeProductItemLayoutBinding productBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.fridge_product_item_layout,
                    null,
                    false
            );
            if (productWiseQuantity.getProduct() != null) {
                productBinding.setName(productWiseQuantity.getProduct().getName());
                productBinding.setCode(productWiseQuantity.getProduct().getCode());
            }
            productBinding.setQuantity(productWiseQuantity.getQuantity());
            productBinding.setAmount(productWiseQuantity.getAmount());

            // Add item to container
            detailsBinding.productContainer.addView(productBinding.getRoot());
        }
    }

    private void showTotals(final int totalQuantity, final Double totalAmount) {
        detailsBinding.setTotalQuantity(totalQuantity);
        detailsBinding.setTotalAmount(totalAmount);
    }

    @Override
    public void onResult(final ApiResult response) {
        if (response == null) return;
        // Only results keyed StockSurveyDetailsTask.ACTION_DETAILS are handled; an ApiError, or
        // data that fails the cast, ends in the catch and is only printed, so the view model keeps
        // its previous details.
        if (ValidationUtils.isEqual(response.getKey(),
                StockSurveyDetailsTask.ACTION_DETAILS)) {
            try {
                if (!(response.getData() instanceof ApiError)) {
                    FridgeStockSurveyDetailsDto details = (FridgeStockSurveyDetailsDto) response.getData();
                    viewModel.setDetails(details);
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupListeners() {
        detailsBinding.imageView.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View view) {
        showImage();
    }

    private void loadImage(String imageUrl) {
        // A null URL leaves the image view as it is; if Picasso fails to load the full URL it
        // shows the sync-problem drawable instead.
        if (imageUrl == null) return;
        Picasso.get()
                .load(ValidationUtils.getFullUrl(imageUrl))
                .error(R.drawable.baseline_sync_problem_24)
                .into(detailsBinding.imageView);
    }

    private void showImage() {
        // Reads the current LiveData value, so a tap before the details arrive does nothing.
        if (viewModel.getDetails().getValue() != null) {
            ProductExpandableAdapter.showImage(this.context, viewModel.getDetails().getValue().getImageUrl());
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(FridgeStockSurveyDetailsViewModel.class);
        detailsBinding.setViewModel(viewModel);
        // Arguments are read before observers are attached; once attached, LiveData hands each
        // observer its latest value when the view becomes active.
        readArguments();
        setupListeners();
        observeViewModel();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        this.detailsBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.fridge_stock_survey_details_fragment,
                container, false);
        // The binding follows the fragment's own lifecycle, while the observers use the view
        // lifecycle.
        this.detailsBinding.setLifecycleOwner(this);
        if (getActivity() != null) {
            // requireNonNull throws if the host activity has no support action bar.
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return detailsBinding.getRoot();
    }
}
