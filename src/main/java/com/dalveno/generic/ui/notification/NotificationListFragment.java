/*
 * Shows notification items from NotificationListViewModel in a RecyclerView and filters them as
 * the user types in an action-bar search field. onActivityCreated fetches the view model and
 * subscribes to its LiveData with the view's lifecycle owner, and every emitted list replaces the
 * adapter. The search listener pushes text to the current adapter's filter. The menu is only
 * requested because onCreateView calls setHasOptionsMenu(true).
 */
package com.dalveno.generic.ui.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.rtm.R;

import java.util.List;
import java.util.Objects;

import k8.NotificationListAdapter;
import k8.NotificationListViewModel;

import u1.NotificationItem;

import z1.NotificationListFragmentBinding;

public class NotificationListFragment extends Fragment {

    /**
     * Host context saved in onAttach; styleSearchView and showNotices need it, and both run after
     * attachment.
     */
    private Context context;
    private NotificationListFragmentBinding binding;
    private NotificationListViewModel viewModel;
    private NotificationListAdapter adapter;

    public NotificationListFragment() {
        // Required empty public constructor
    }

    /**
     * Restyles the stock search icon, text field and close button, found by their ids inside the
     * SearchView, swapping in black drawables and black hint and text colours.
     */
    private void styleSearchView(SearchView searchView) {
        int searchIconId = R.id.search_button;
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_search_black));
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        editText.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        int closeButtonId = R.id.search_close_btn;
        ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
        closeButtonImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_close_black));
    }

    /**
     * Builds a fresh adapter for each emitted list, so a filter applied to the previous adapter is
     * not carried over to the new data.
     */
    private void showNotices(List<NotificationItem> notices) {
        adapter = new NotificationListAdapter(context, notices);
        binding.recyclerView.setAdapter(adapter);
    }

    private void loadNotices() {
        LiveData<List<NotificationItem>> notices = viewModel.getNotices();
        observeNotices(notices);
    }

    private void observeNotices(LiveData<List<NotificationItem>> areas) {
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // showNotices never writes to a binding from an earlier view.
        areas.observe(getViewLifecycleOwner(), list -> showNotices(list));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(NotificationListViewModel.class);
        loadNotices();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is inflated before the search item is looked up, since action_search comes from
        // notice_list_menu.
        inflater.inflate(R.menu.notice_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text can arrive before the first list is delivered, while adapter is still null;
                // that text is then dropped.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting ignores its argument and returns false; only typing drives the filtering.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.notification_list_fragment, container, false);
        binding.setFragment(this);
        // getActivity can be null when the fragment is detached. The cast also assumes an
        // AppCompatActivity host, and requireNonNull throws if that host has no support action
        // bar.
        if(getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        setHasOptionsMenu(true);
        return binding.getRoot();
    }


}
