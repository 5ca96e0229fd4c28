/*
 * A data-bound product details screen driven by ProductDetailsViewModel. onCreateView inflates the
 * binding and onAttach keeps the context. onActivityCreated builds the view model from an optional
 * PRODUCT_ID argument, attaches it to the binding and starts observing its image list and main
 * image URL. The refresh item asks ProductDetailsManager for the current product, and onResult
 * writes a good response into the ProductManager database without touching the views or the view
 * model directly.
 */
package com.dalveno.generic.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import exception.MissingDataException;

import database.ProductManager;


import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import u9.ValidationUtils;
import util.ImageTransformation;

import v4.ProductDetailsManager;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import databinding.ProductDetailsFragmentBinding;

public class ProductDetailsFragment extends Fragment implements ClaimResponseListener {
    private Context context;
    private ProductDetailsFragmentBinding binding;
    private ProductDetailsViewModel viewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        Long productId = null;
        // The containsKey check keeps productId null when no id was passed, instead of the 0 that
        // getLong would return.
        if (bundle != null && bundle.containsKey("PRODUCT_ID")) {
            productId = bundle.getLong("PRODUCT_ID", 0L);
        }
        ProductDetailsViewModel.Factory factory = new ProductDetailsViewModel.Factory(requireActivity().getApplication(), productId);
        viewModel = new ViewModelProvider(this, factory).get(ProductDetailsViewModel.class);

        // binding is created in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so it is set by this point.
        binding.setViewModel(viewModel);

        observeViewModel();
    }

    private void observeViewModel() {
        observeImageList(viewModel.getImageList());
        observeImageUrl(viewModel.getImageUrl());
    }

    private void observeImageList(LiveData<List<String>> imageListLiveData) {
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // loadImages only runs while the binding's views exist.
        imageListLiveData.observe(getViewLifecycleOwner(), this::loadImages);
    }

    private void observeImageUrl(LiveData<String> imageUrlLiveData) {
        imageUrlLiveData.observe(getViewLifecycleOwner(), this::loadImage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ProductDetailsFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.product_details_fragment, container, false);
        // Without a lifecycle owner, LiveData expressions in the layout would not update the views
        // as the view model changes.
        binding.setLifecycleOwner(this);  // Set the lifecycle owner to the fragment
        // Without this call the fragment's onCreateOptionsMenu would not run and the refresh item
        // would not appear.
        setHasOptionsMenu(true);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refresh();
                return true;
            default:
                break;
        }
        // Returning false lets the host activity handle items this fragment did not add.
        return false;
    }

    @Override
    public void onResult(ApiResult response) {
        if (response == null) return;
        if (ValidationUtils.isEqual(response.getKey(), ProductDetailsManager.KEY)) {
            try {
                // An error payload, a payload of the wrong type or a null product all land in the
                // catch block and are only printed.
                if (response.getData() instanceof ApiError) throw new Exception();
                ProductDTO product = (ProductDTO) response.getData();
                if (product == null) throw new MissingDataException("Product");

                ProductManager.getInstance(DalveNoApplication.getInstance()
                        .getDatabase()).update(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refresh() {
        fetchProduct();
    }

    private void fetchProduct() {
        ProductDetailsManager presenter = new ProductDetailsManager(context, this);
        // No request is sent until the view model holds a product, since its id is needed for the
        // request.
        if (viewModel.getProduct().getValue() != null) {
            presenter.getProductDetails(viewModel.getProduct().getValue().getId());
        }
    }

    private void loadImages(List<String> imageList) {
        // Old slides are removed first so each new list replaces the slider's contents instead of
        // adding to them.
        binding.slider.removeAllSliders();
        if (ValidationUtils.isNotEmpty(imageList)) {
            for (String img : imageList) {
                // Empty paths are skipped, and a null or empty list leaves the slider with no
                // slides.
                if (ValidationUtils.isNotEmpty(img)) {
                    BaseSliderView sliderView = new DefaultSliderView(context);
                    sliderView.setPicasso(Picasso.get());
                    sliderView.image(ValidationUtils.getFullUrl(img)).setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
                    binding.slider.addSlider(sliderView);
                }
                // With a one-entry list the loop runs once and auto-cycling is stopped.
                if (imageList.size() == 1) {
                    binding.slider.stopAutoCycle();
                }
            }
        }
    }

    private void loadImage(String imageUrl) {
        // An empty URL leaves the image view as it was. A failed load shows the sync-problem icon
        // rather than the product icon used while loading.
        if (ValidationUtils.isNotEmpty(imageUrl)) {
            Picasso.get().load(ValidationUtils.getFullUrl(imageUrl))
                    .placeholder(R.drawable.ic_product)
                    .error(R.drawable.baseline_sync_problem_24)
                    .transform(new ImageTransformation())
                    .into(binding.ivProduct);
        }
    }
}
