/*
 * Shows a map of the job location passed in by ProfileInfoV2Fragment. onCreateView inflates the
 * layout. onActivityCreated then reads LATITUDE and LONGITUDE from the arguments and commits a
 * MapFragment built from them into fragment_container. onResume asks the host HomeActivity to
 * refresh its title.
 */
package com.dalveno.generic.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.rtm.R;

import java.util.Objects;

import viewmodel.JobLocationViewModel;

import databinding.ViewUserJobLocationFragmentBinding;

public class ViewUserJobLocationFragment extends Fragment {
    private ViewUserJobLocationFragmentBinding binding;
    private JobLocationViewModel viewModel;
    /**
     * Both default to 0, so without arguments the map is built for 0, 0.
     */
    private double latitude=0,longitude=0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding=(ViewUserJobLocationFragmentBinding)
                DataBindingUtil.inflate(inflater, R.layout.view_user_job_location_fragment, container, false);
        binding.setLifecycleOwner(this);

        if (getActivity()!=null){
            // Throws if the host has no support action bar, rather than skipping the icon change.
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    private void showMapFragment(){
        // The coordinates are read from the fields at this moment, so this must run after the
        // arguments are copied into them.
        MapFragment mapFragment = MapFragment.newInstance(latitude,longitude,true);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, mapFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(JobLocationViewModel.class);
        Bundle b = this.getArguments();
        // A missing key makes getDouble return 0.0, the same result as having no arguments at all.
        if(b != null){
            this.latitude = b.getDouble("LATITUDE");
            this.longitude = b.getDouble("LONGITUDE");
        }
        // Called after the arguments are read, so the map gets the passed coordinates rather than
        // the zero defaults.
        showMapFragment();

    }

    @Override
    public void onResume() {
        // After the superclass call, the host is cast to HomeActivity to refresh its title, so any
        // other host activity throws ClassCastException.
        super.onResume();
        ((HomeActivity) requireActivity()).updateTitle();

    }
}
