/*
 * Exposes one locally stored product as LiveData from ProductManager.observe. It also derives the
 * image list and the main image URL from that product; each of these emits only when its own value
 * differs from the last one. Factory exists so that the product id can reach the constructor.
 */
package com.dalveno.generic.ui.product;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.DalveNoApplication;

import java.util.List;

import database.ProductManager;
import entity.ProductEntity;

/** One product of the local store, for ProductDetailsFragment; it follows newer copies as they are stored. */
public class ProductDetailsViewModel extends AndroidViewModel {

    private final LiveData<ProductEntity> product;
    private final LiveData<List<String>> imageList;
    private final LiveData<String> imageUrl;

    public ProductDetailsViewModel(@NonNull Application application, Long productId) {
        super(application);
        // The application must be a DalveNoApplication for the cast to succeed.
        product = ProductManager.getInstance(((DalveNoApplication) application).getDatabase()).observe(productId);
        // When a product is stored again with only other fields changed, observers of the images
        // are not called again.
        imageList = Transformations.distinctUntilChanged(Transformations.map(product, ProductEntity::getImages));
        imageUrl = Transformations.distinctUntilChanged(Transformations.map(product, ProductEntity::getImage));
    }

    public LiveData<ProductEntity> getProduct() {
        return product;
    }

    public LiveData<List<String>> getImageList() {
        return imageList;
    }

    public LiveData<String> getImageUrl() {
        return imageUrl;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final Long productId;

        public Factory(Application application, Long productId) {
            this.application = application;
            this.productId = productId;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored, so any requested class gets this ViewModel through an
            // unchecked cast.
            return (T) new ProductDetailsViewModel(application, productId);
        }
    }
}
