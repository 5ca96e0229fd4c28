/*
 * Holds the claim list as LiveData for the screen to observe. It starts as an empty list,
 * setClaimList replaces it with a fetched list and resetList empties it again. Factory builds the
 * model with the Application.
 */
package com.dalveno.generic.ui.tourAllowance.claim;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.TourAllowanceClaimDTO;

import java.util.ArrayList;
import java.util.List;

/** The tour-allowance claims the list shows (the last fetch's), emptied while a new fetch runs. */
public class TourAllowanceClaimViewModel extends AndroidViewModel {

    private final MutableLiveData<List<TourAllowanceClaimDTO>> claimList = new MutableLiveData<>(new ArrayList<>());

    public TourAllowanceClaimViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<TourAllowanceClaimDTO>> getClaimList() {
        return claimList;
    }

    public void setClaimList(List<TourAllowanceClaimDTO> claims) {
        // LiveData.setValue must run on the main thread; a null list is passed to observers as it
        // is.
        claimList.setValue(claims);
    }

    public void resetList() {
        // A new empty list rather than a cleared old one, so a list an observer still holds keeps
        // its contents.
        claimList.setValue(new ArrayList<>());
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked, so this factory must only be asked for
            // TourAllowanceClaimViewModel.
            return (T) new TourAllowanceClaimViewModel(application);
        }
    }
}
