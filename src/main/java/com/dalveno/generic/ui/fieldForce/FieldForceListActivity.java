/*
 * Lists field-force members from UserListViewModel, filters them by the search query and opens a
 * member's details on tap. createHelpers builds the view model and loadData observes its users.
 * Each change rebuilds the adapter and the count text. With the MONITOR_TEAM_TRACKING permission,
 * the toolbar also gets a map item for the team's current location.
 */
package com.dalveno.generic.ui.fieldForce;

import base.BaseListActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.ui.tracking.FieldForceCurrentLocationMapActivity;
import com.dalveno.rtm.R;

import helper.PermissionChecker;

import java.util.List;
import java.util.Locale;

import enums.PermissionKey;

import dto.UserDto;

import list.UserListAdapter;
import list.UserListViewModel;

public class FieldForceListActivity extends BaseListActivity {

    // views
    private TextView countText;

    // variables
    private UserListViewModel viewModel;
    private UserListAdapter adapter;

    // UI Methods
    private void onListChanged(List<UserDto> list){
        // Ignores the list it is given, because updateAdapter reads the view model's current value
        // instead.
        updateAdapter();
    }

    private void openCurrentLocationMap(){
        Intent intent = new Intent(this, FieldForceCurrentLocationMapActivity.class);
        startActivity(intent);
    }

    // observers
    private void observeUsers(LiveData<List<UserDto>> liveData) {
        // Observes with the activity as owner, so updates stop while it is stopped and the
        // observer is removed when it is destroyed.
        liveData.observe(this, list -> onListChanged(list));
    }

    // UI operations
    @Override
    protected void loadData() {
        observeUsers(viewModel.getUsers());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_field_force_list);
    }

    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent(this, FieldForceDetailsActivity.class);
        if (adapter != null) {
            UserDto u = adapter.getItem(position);
            intent.putExtra("USER_DETAILS_KEY", u);
        }
        startActivity(intent);
    }

    @Override
    protected void onSearchQuery(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    @Override
    protected void updateAdapter() {
        List<UserDto> u = viewModel.getUsers().getValue();
        // A new adapter is built on every change rather than the old one being updated. A null
        // list shows a count of 0.
        adapter = new UserListAdapter(this, u);
        listView.setAdapter(adapter);
        int count = u != null ? u.size() : 0;
        countText.setText(String.format(Locale.US, "%d", count));
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem cartMenuItem) {
        // Only the cart item is hidden; the search item stays visible.
        if (cartMenuItem != null) {
            cartMenuItem.setVisible(false);
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        viewModel = new ViewModelProvider(this).get(UserListViewModel.class);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        countText = findViewById(R.id.tv_count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(PermissionChecker.hasPermission(this, PermissionKey.MONITOR_TEAM_TRACKING)){
            // Item id 0 is what onOptionsItemSelected checks to open the current-location map.
            // Without the permission the item is never added.
            menu.add(0, 0,0,
                    getResources().getString(R.string.ff_current_location))
                    .setIcon(R.drawable.google_map)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 0) {
            openCurrentLocationMap();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
