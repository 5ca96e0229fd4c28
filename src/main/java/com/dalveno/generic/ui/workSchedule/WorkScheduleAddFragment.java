/*
 * Lets a user build a list of schedule entries for one date (route, PJP and tour cards) and submit
 * them as one update request. readArguments copies the date, mode flags and pre-filled entries
 * into a fragment-scoped WorkScheduleViewModel. Both the filter dialog's onFilterApplied and
 * loadExistingEntries feed addScheduleEntry, which stores each entry in the view model and
 * inflates a card at the top of entryContainer; delete buttons undo both. PJP cards are kept in
 * the view model's binding map under their market id, so a second PJP for the same market merges
 * into the existing card. submitSchedule builds a WorkScheduleUpdateRequestDto from the stored
 * lists and sends it through one of two tasks, whose replies come back to onResult.
 */
package com.dalveno.generic.ui.workSchedule;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.generic.dto.workSchedule.WorkScheduleUpdateRequestDto;
import com.dalveno.rtm.R;

import helper.UserUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.WorkScheduleType;

import model.PjpEntry;
import model.TourEntry;

import schedule.SharedScheduleViewModel;
import schedule.WorkScheduleViewModel;

import showDetailProducts.ProjectEntry;
import data.RouteEntry;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import task.ScheduleUpdateTask;
import task.ViewedUserScheduleTask;

import databinding.WorkScheduleAddBinding;
import databinding.WorkScheduleEntryItemBinding;

public class WorkScheduleAddFragment extends Fragment implements ClaimResponseListener, WorkScheduleFilterDialog.Callback {

    /**
     * Captured in onAttach and used for inflation, colors, toasts and the network tasks.
     */
    private Context context;

    private WorkScheduleAddBinding binding;
    private WorkScheduleViewModel viewModel;
    private SharedScheduleViewModel sharedViewModel;
    /**
     * Market ids of PJP entries added as non-removable; a later merge checks this set so the
     * merged card keeps its delete button hidden even though dialog entries always arrive as
     * removable.
     */
    private final Set<Long> hiddenPjpIds = new HashSet<>();

    private void addScheduleEntry(
            WorkScheduleType type, List<RouteEntry> routeEntries,
            PjpEntry pjpEntry, TourEntry tourEntry, boolean removable) {

        // Nothing is added when the route list is empty and both single entries are null.
        if (ValidationUtils.isEmpty(routeEntries) && null == pjpEntry && null == tourEntry) return;

        // Handle routes (multiple routes, each gets its own view)
        if (type == WorkScheduleType.ROUTE && routeEntries != null) {
            for (RouteEntry route : routeEntries) {
                addRouteEntry(route, removable);
            }
            return;
        }

        // PJP — check if an entry for this market already exists
        if (type == WorkScheduleType.PJP && null != pjpEntry) {
            // The market id is the merge key; a PJP without a market is never merged and is not
            // put in the binding map.
            Long entryBuilderId = pjpEntry.getMarket() != null ? pjpEntry.getMarket().getId() : null;
            // Example: a PJP for market 7 with distributors 1 and 2 creates a card; a second one
            // for market 7 with distributors 2 and 3 lands here, and the card ends up showing 3
            // distributors.
            if (entryBuilderId != null && viewModel.getPjpBindings().containsKey(entryBuilderId)) {
                WorkScheduleEntryItemBinding existingBinding = viewModel.getPjpBindings().get(entryBuilderId);
                PjpEntry existingStored = viewModel.findPjp(entryBuilderId);
                if (existingStored != null && existingBinding != null) {
                    PjpEntry merged = mergePjpEntries(existingStored, pjpEntry);
                    viewModel.replacePjp(existingStored, merged);
                    int colorAccent = styleEntryByType(existingBinding, type);
                    // bindEntryDetails only ever makes fields visible, so the card is reset first;
                    // otherwise a field from the old entry, such as the station type, would stay
                    // shown when the merged entry lacks it.
                    hideEntryExtras(existingBinding);
                    bindEntryDetails(existingBinding, null, merged, null, colorAccent);
                    // Removability comes from hiddenPjpIds, not from the incoming flag.
                    boolean isRemovable = !hiddenPjpIds.contains(entryBuilderId);
                    existingBinding.deleteButton.setVisibility(isRemovable ? View.VISIBLE : View.GONE);
                    // The listener is replaced so that a delete removes the merged object, which
                    // is the one the view model holds after replacePjp.
                    existingBinding.deleteButton.setOnClickListener((v) ->
                            removePjpEntry(isRemovable, existingBinding, merged, entryBuilderId, v));
                }
                // Returns whether or not the merge ran, so a repeated market id never gets a
                // second card.
                return;
            }
        }

        // Inflated without attaching; the card is added at index 0 at the end so the newest entry
        // appears first.
        WorkScheduleEntryItemBinding b = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.work_schedule_entry_item,
                binding.entryContainer, false);
        b.setType(type.getValue());

        // Style based on type
        int color = styleEntryByType(b, type);

        // Store entry data
        if (type == WorkScheduleType.PJP && pjpEntry != null) {
            Long builderId = pjpEntry.getMarket() != null ? pjpEntry.getMarket().getId() : null;
            // Every PJP is stored, but only one with a market id can be found again through the
            // binding map.
            viewModel.addPjp(pjpEntry);
            if (builderId != null) {
                viewModel.getPjpBindings().put(builderId, b);
                if (!removable) {
                    hiddenPjpIds.add(builderId);
                }
            }
        } else if (type == WorkScheduleType.TOUR && tourEntry != null) {
            viewModel.addTour(tourEntry);
        }

        // Show data
        bindEntryDetails(b, null, pjpEntry, tourEntry, color);

        // Delete button
        b.deleteButton.setVisibility(removable ? View.VISIBLE : View.GONE);
        // The lambda captures the original entry objects, which removeEntry uses to take them out
        // of the view model.
        b.deleteButton.setOnClickListener((v) ->
                removeEntry(removable, b, type, pjpEntry, tourEntry, v));

        binding.entryContainer.addView(b.getRoot(), 0);
    }

    /** Add a single route entry card. */
    private void addRouteEntry(RouteEntry routeEntry, boolean removable) {
        WorkScheduleEntryItemBinding b = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.work_schedule_entry_item,
                binding.entryContainer, false);
        b.setType(WorkScheduleType.ROUTE.getValue());
        int color = styleEntryByType(b, WorkScheduleType.ROUTE);
        // Stored as a one-element list so that removeRouteEntry can remove exactly this route
        // again.
        viewModel.addRoutes(Collections.singletonList(routeEntry));
        bindEntryDetails(b, Collections.singletonList(routeEntry), null, null, color);
        b.deleteButton.setVisibility(removable ? View.VISIBLE : View.GONE);
        b.deleteButton.setOnClickListener((v) -> removeRouteEntry(removable, b, routeEntry, v));
        binding.entryContainer.addView(b.getRoot(), 0);
    }

    /** Apply color/icon/tint based on entry type, returns the color used */
    private int styleEntryByType(WorkScheduleEntryItemBinding b, WorkScheduleType type) {
        int colorAccent, colorBg;
        int iconRes;

        if (type == WorkScheduleType.PJP) {
            iconRes = R.drawable.ic_pjp_tour_plan;
            colorAccent = ContextCompat.getColor(context, R.color.colorMenuIconPurple);
            colorBg = ContextCompat.getColor(context, R.color.colorMenuBackgroundPurple);
        } else if (type == WorkScheduleType.TOUR) {
            iconRes = R.drawable.ic_tour_plan;
            colorAccent = 0xFF2E7D32;
            colorBg = 0xFFE8F5E9;
        } else { // route (default)
            iconRes = R.drawable.ic_route_plan;
            colorAccent = ContextCompat.getColor(context, R.color.colorMenuIconBlue);
            colorBg = ContextCompat.getColor(context, R.color.colorMenuBackgroundBlue);
        }

        // Type icon
        b.typeIcon.setImageResource(iconRes);
        ImageViewCompat.setImageTintList(b.typeIcon, ColorStateList.valueOf(colorAccent));
        b.typeIcon.setBackgroundTintList(ColorStateList.valueOf(colorBg));
        // Type badge
        b.typeBadge.setTextColor(colorAccent);
        b.typeBadge.setBackgroundTintList(ColorStateList.valueOf(colorBg));

        return colorAccent;
    }

    /** Bind all available data fields on the entry card */
    private void bindEntryDetails(
            WorkScheduleEntryItemBinding b, List<RouteEntry> routeEntries,
            PjpEntry pjpEntry, TourEntry tourEntry, int colorAccent) {

        // Routes — one per line
        if (routeEntries != null && !routeEntries.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < routeEntries.size(); i++) {
                if (i > 0) sb.append("\n");
                RouteEntry route = routeEntries.get(i);
                sb.append(UiUtils.getDisplayText(context, route.getName()));
            }
            b.locationText.setText(sb.toString());
            b.locationLayout.setVisibility(View.VISIBLE);
        } else if (pjpEntry != null && (pjpEntry.getMarket() != null || pjpEntry.getMarketLevel() != null)) {
            b.locationLayout.setVisibility(View.VISIBLE);
            if (pjpEntry.getMarket() != null) {
                b.locationText.setText(UiUtils.getDisplayText(context, pjpEntry.getMarket().getName()));
            }
            if (pjpEntry.getMarketLevel() != null) {
                b.marketLevelText.setText(pjpEntry.getMarketLevel().getMarketLevelName());
                b.marketLevelText.setVisibility(View.VISIBLE);
            }
        }

        // Station Type
        if (pjpEntry != null && pjpEntry.getStationType() != null) {
            b.stationTypeText.setText(pjpEntry.getStationType().getName());
            b.stationTypeText.setVisibility(View.VISIBLE);
        }

        // Distributor and project counts, and the row holding them
        if (pjpEntry != null) {
            boolean hasRowCountData = false;

            // Distributors
            if (pjpEntry.getDistributors() != null && !pjpEntry.getDistributors().isEmpty()) {
                // Example: three distributors give "3 " followed by the distributor string.
                b.distributorCountText.setText(pjpEntry.getDistributors().size() + " " + getString(R.string.distributor));
                styleCountBadge(b.distributorCountText, colorAccent);
                b.distributorCountText.setVisibility(View.VISIBLE);
                hasRowCountData = true;
            }
            // Projects
            if (pjpEntry.getProjects() != null && !pjpEntry.getProjects().isEmpty()) {
                b.projectCountText.setText(pjpEntry.getProjects().size() + " " + getString(R.string.project));
                styleCountBadge(b.projectCountText, colorAccent);
                b.projectCountText.setVisibility(View.VISIBLE);
                hasRowCountData = true;
            }

            // Show the count row only if at least one count exists
            if (hasRowCountData) {
                b.countRow.setVisibility(View.VISIBLE);
            }
        }

        // Tour destination
        if (tourEntry != null && !TextUtils.isEmpty(tourEntry.getDestination())) {
            b.destinationText.setText(tourEntry.getDestination());
            b.destinationText.setVisibility(View.VISIBLE);
        }
        // Tour Purpose
        if (tourEntry != null && tourEntry.getPurpose() != null
                && !TextUtils.isEmpty(tourEntry.getPurpose().getName())) {
            b.purposeText.setText(getString(R.string.work_schedule_label_purpose) + ": "
                    + tourEntry.getPurpose().getName());
            b.purposeText.setVisibility(View.VISIBLE);
        }
    }

    private void updateDateLabel() {
        binding.dateText.setText(viewModel.getDateText());
    }

    private void readArguments() {
        // Defaults to today when there is no date argument or DateUtils.parseDate returns null.
        Calendar calendar = Calendar.getInstance();
        if (getArguments() != null) {
            if (getArguments().containsKey("WORK_SCHEDULE_SELECTED_DATE")) {
                String selectedDateString = getArguments().getString("WORK_SCHEDULE_SELECTED_DATE");
                Calendar tempCalendar = DateUtils.parseDate(selectedDateString);
                if (tempCalendar != null) {
                    calendar = tempCalendar;
                }
            }
            if (getArguments().containsKey("WORK_SCHEDULE_IS_FROM_ATTENDANCE")) {
                // Each flag is set only when its key is present, so the view model keeps its own
                // value otherwise.
                viewModel.setFromAttendance(
                        getArguments().getBoolean("WORK_SCHEDULE_IS_FROM_ATTENDANCE", false)
                );
            }
            if (getArguments().containsKey("WORK_SCHEDULE_SHOW_SKIP_BUTTON")) {
                viewModel.setShowSkipButton(
                        getArguments().getBoolean("WORK_SCHEDULE_SHOW_SKIP_BUTTON", false)
                );
            }
            if (getArguments().containsKey("WORK_SCHEDULE_VIEWED_USER_ID")) {
                viewModel.setViewedUserId(getArguments().getLong("WORK_SCHEDULE_VIEWED_USER_ID"));
            }
            // Pre-filled existing entries
            if (getArguments().containsKey("WORK_SCHEDULE_EXISTING_ENTRIES")) {
                @SuppressWarnings("unchecked")
                ArrayList<WorkScheduleDto> existingEntries =
                        (ArrayList<WorkScheduleDto>) getArguments()
                                .getSerializable("WORK_SCHEDULE_EXISTING_ENTRIES");
                viewModel.setExistingEntries(existingEntries);
            }
        }
        // Both calls receive the same calendar, the parsed date or today.
        viewModel.setSelectedDate(calendar);
        viewModel.initDate(calendar);
    }

    private void setupButtons() {
        binding.addButton.setOnClickListener(this::onFilterClick);
        binding.submitButton.setOnClickListener(this::onSubmitClick);
        binding.skipButton.setOnClickListener(this::onSkipClick);
    }

    // ===== Entry remove callbacks =====

    private void removePjpEntry(
            boolean removable, WorkScheduleEntryItemBinding binding, PjpEntry pjpEntry,
            Long entryBuilderId, View v) {
        if (!removable) return; // Prevent removal if not allowed
        // The parameter named binding shadows the field, so this.binding is the fragment layout
        // and binding is the card.
        this.binding.entryContainer.removeView(binding.getRoot());
        viewModel.removePjp(pjpEntry);
        // Dropping the market id lets a later PJP for that market create a fresh card instead of
        // merging into the removed one.
        viewModel.getPjpBindings().remove(entryBuilderId);
    }

    private void removeEntry(
            boolean removable, WorkScheduleEntryItemBinding binding, WorkScheduleType type,
            PjpEntry pjpEntry, TourEntry tourEntry, View v) {
        if (!removable) return; // Prevent removal if not allowed
        this.binding.entryContainer.removeView(binding.getRoot());
        // Update viewModel lists
        if (type == WorkScheduleType.PJP && pjpEntry != null) {
            viewModel.removePjp(pjpEntry);
            Long entryBuilderId = pjpEntry.getMarket() != null ? pjpEntry.getMarket().getId() : null;
            if (entryBuilderId != null) {
                viewModel.getPjpBindings().remove(entryBuilderId);
            }
        } else if (type == WorkScheduleType.TOUR && tourEntry != null) {
            viewModel.removeTour(tourEntry);
        }
    }

    private void removeRouteEntry(
            boolean removable, WorkScheduleEntryItemBinding binding, RouteEntry routeEntry,
            View v) {
        if (!removable) return;
        this.binding.entryContainer.removeView(binding.getRoot());
        // Removes the same one-element list shape that addRouteEntry added.
        viewModel.removeRoutes(Collections.singletonList(routeEntry));
    }

    // ===== Button callbacks =====

    private void onFilterClick(View view) {
        openFilterDialog();
    }

    private void onSubmitClick(View view) {
        submitSchedule();
    }

    private void onSkipClick(View view) {
        // Marks the schedule done without submitting anything, then leaves the screen.
        sharedViewModel.setWorkScheduleDone(true);
        Navigation.findNavController(binding.getRoot()).navigateUp();
    }

    @Override
    public void onFilterApplied(
            WorkScheduleType type, List<RouteEntry> routeEntries,
            PjpEntry pjpEntry, TourEntry tourEntry) {
        // Entries chosen in the dialog are always removable.
        addScheduleEntry(type, routeEntries, pjpEntry, tourEntry, true);
    }

    /** Merge distributors from two PJP entries for the same market */
    private PjpEntry mergePjpEntries(PjpEntry existing, PjpEntry incoming) {
        // Merge distributors
        List<DistributorDTO> mergedDistributors = new ArrayList<>();
        Set<Long> seenIds = new HashSet<>();
        if (existing.getDistributors() != null) {
            for (DistributorDTO d : existing.getDistributors()) {
                if (d.getId() != null && seenIds.add(d.getId())) {
                    mergedDistributors.add(d);
                }
            }
        }
        if (incoming.getDistributors() != null) {
            for (DistributorDTO d : incoming.getDistributors()) {
                if (d.getId() != null && seenIds.add(d.getId())) {
                    mergedDistributors.add(d);
                }
            }
        }

        return new PjpEntry(
                existing.getMarketLevel(),   // keep market level
                existing.getMarket(),        // keep market
                incoming.getStationType(),   // use new selected station type
                mergedDistributors,
                existing.getProjects()       // keep projects
        );
    }

    private void navigateToDashboard() {
        // Pops back to the dashboard destination; false keeps the dashboard itself on the stack.
        Navigation.findNavController(binding.getRoot()).popBackStack(
                R.id.dest_dashboard_v3, false);
    }

    /**
     * Load existing entries passed in the arguments into the schedule view.
     */
    private void loadExistingEntries() {
        ArrayList<WorkScheduleDto> existing = viewModel.getExistingEntries();
        if (ValidationUtils.isEmpty(existing)) return;

        // One removability flag from the view model applies to every pre-filled entry.
        boolean removable = viewModel.isExistingRemovable();
        for (WorkScheduleDto dto : existing) {
            // Null items, items with no type and unknown type strings are skipped.
            if (dto == null || dto.getWorkScheduleType() == null) continue;
            String type = dto.getWorkScheduleType();
            PjpEntry pjpEntry;
            TourEntry tourEntry;
            WorkScheduleType wsType;

            switch (type) {
                case "ROUTE_PLAN":
                    RouteEntry routeEntry = viewModel.toRouteEntry(dto);
                    if (routeEntry != null) {
                        // Routes go straight to addRouteEntry, since addScheduleEntry takes a
                        // list; PJPs still go through addScheduleEntry, so two pre-filled PJPs for
                        // one market share one card.
                        addRouteEntry(routeEntry, removable);
                    }
                    continue; // handled separately

                case "PJP":
                    wsType = WorkScheduleType.PJP;
                    pjpEntry = viewModel.toPjpEntry(dto);
                    tourEntry = null;
                    break;
                case "TOUR":
                    wsType = WorkScheduleType.TOUR;
                    pjpEntry = null;
                    tourEntry = viewModel.toTourEntry(dto);
                    break;
                default:
                    continue;
            }
            addScheduleEntry(wsType, null, pjpEntry, tourEntry, removable);
        }
    }

    // ===== UI helpers =====

    private int dpToPx(int dp) {
        // Converts using the display density; for example 12 dp at a density of 2.0 gives 24 px.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        ));
    }

    /** Hide the location and PJP detail fields before rebinding merged data */
    private void hideEntryExtras(WorkScheduleEntryItemBinding b) {
        b.locationLayout.setVisibility(View.GONE);
        b.marketLevelText.setVisibility(View.GONE);
        b.stationTypeText.setVisibility(View.GONE);
        b.distributorCountText.setVisibility(View.GONE);
        b.projectCountText.setVisibility(View.GONE);
        b.countRow.setVisibility(View.GONE);
    }

    /** Style a count badge with the entry's accent color */
    private void styleCountBadge(TextView badge, int color) {
        badge.setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        // A fresh drawable per badge, so the tint of one card never changes another.
        bg.setCornerRadius(dpToPx(12));
        // Blend 15% of the accent color into white for a lighter badge background
        int tinted = ColorUtils.blendARGB(Color.WHITE, color, 0.15f);
        bg.setColor(tinted);
        badge.setBackground(bg);
    }

    private void openFilterDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Whether a viewed user is set is passed to the dialog, and onFilterApplied is its
        // callback.
        boolean hasViewedUser = viewModel.getViewedUserId() != null;
        WorkScheduleFilterDialog dialog = WorkScheduleFilterDialog.newInstance(
                hasViewedUser, this::onFilterApplied);
        // Shown through the child fragment manager under the tag "filter".
        dialog.show(ft, "filter");
    }

    private void submitSchedule() {
        // Submission is refused only when all four collections are empty; pre-filled entries count
        // too, though they also sit in the lists below once loaded.
        if (ValidationUtils.isEmpty(viewModel.getExistingEntries())
                && ValidationUtils.isEmpty(viewModel.getRoutes())
                && ValidationUtils.isEmpty(viewModel.getPjps())
                && ValidationUtils.isEmpty(viewModel.getTours())) {
            UiUtils.showToast(context, getString(R.string.work_schedule_submit_validation_no_data));
            return;
        }
        String selectedDate = DateUtils.formatApiDate(viewModel.getSelectedDate().getValue());
        // A viewed user's id takes precedence over the signed-in user's id.
        Long userId = viewModel.getViewedUserId() != null
                ? viewModel.getViewedUserId()
                : UserUtils.getUserId(context);

        // Route IDs
        Set<Long> routeIdSet = new HashSet<>();
        for (RouteEntry route : viewModel.getRoutes()) {
            if (route != null && route.getId() != null) {
                routeIdSet.add(route.getId());
            }
        }
        List<Long> routeIds = new ArrayList<>(routeIdSet);

        // PJP entries
        List<WorkScheduleUpdateRequestDto.PjpDto> pjpList = new ArrayList<>();
        // A PJP without a market or station type still yields a dto with those fields unset; id
        // lists are set only when at least one non-null id exists.
        for (PjpEntry entry : viewModel.getPjps()) {
            WorkScheduleUpdateRequestDto.PjpDto dto = new WorkScheduleUpdateRequestDto.PjpDto();
            if (entry.getMarket() != null) {
                dto.setMarketId(entry.getMarket().getId());
            }
            if (entry.getStationType() != null) {
                dto.setStationTypeId(entry.getStationType().getId());
            }
            if (entry.getDistributors() != null && !entry.getDistributors().isEmpty()) {
                List<Long> dbIds = new ArrayList<>();
                for (DistributorDTO d : entry.getDistributors()) {
                    if (d.getId() != null) dbIds.add(d.getId());
                }
                if (!dbIds.isEmpty()) dto.setDbIds(dbIds);
            }
            if (entry.getProjects() != null && !entry.getProjects().isEmpty()) {
                List<Long> projectIds = new ArrayList<>();
                for (ProjectEntry p : entry.getProjects()) {
                    if (p.getId() != null) projectIds.add(p.getId());
                }
                if (!projectIds.isEmpty()) dto.setProjectIds(projectIds);
            }
            pjpList.add(dto);
        }

        // Tour entries
        List<WorkScheduleUpdateRequestDto.TourDto> tourList = new ArrayList<>();
        for (TourEntry entry : viewModel.getTours()) {
            WorkScheduleUpdateRequestDto.TourDto dto = new WorkScheduleUpdateRequestDto.TourDto();
            if (!TextUtils.isEmpty(entry.getDestination())) {
                dto.setDestination(entry.getDestination());
            }
            if (entry.getPurpose() != null) {
                dto.setPurposeId(entry.getPurpose().getId());
            }
            tourList.add(dto);
        }

        // Build request DTO
        WorkScheduleUpdateRequestDto requestDto = new WorkScheduleUpdateRequestDto();
        requestDto.setDate(selectedDate);
        requestDto.setUserId(userId);
        // Empty lists are left unset on the request instead of being sent empty.
        if (ValidationUtils.isNotEmpty(routeIds)) {
            requestDto.setRouteIds(routeIds);
        }
        if (ValidationUtils.isNotEmpty(pjpList)) {
            requestDto.setPjpList(pjpList);
        }
        if (ValidationUtils.isNotEmpty(tourList)) {
            requestDto.setTourList(tourList);
        }


        // The task is chosen by whether a viewed user is set; each one replies to onResult under
        // its own KEY.
        if (viewModel.getViewedUserId() != null) {
            new ViewedUserScheduleTask(context, this)
                    .submit(requestDto);
        } else {
            new ScheduleUpdateTask(context, this)
                    .submit(requestDto);
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Results carrying an ApiError end here without any message.
        if (result.getData() instanceof ApiError) return;
        if (ValidationUtils.isEqual(result.getKey(), ScheduleUpdateTask.KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                Boolean serverResult = (Boolean) result.getData();
                if (serverResult) {
                    // On success the stored entries are cleared before leaving; in attendance mode
                    // the shared view model is also marked done and a success toast is shown.
                    viewModel.clearEntries();
                    NavController navController;
                    if (viewModel.isFromAttendance()) {
                        sharedViewModel.setWorkScheduleDone(true);
                        UiUtils.showToast(context, R.string.work_schedule_submit_success_message);
                        navController = Navigation.findNavController(binding.getRoot());
                    } else {
                        navController = Navigation.findNavController(binding.getRoot());
                    }
                    navController.navigateUp();
                } else {
                    UiUtils.showToast(context, context.getResources()
                            .getString(R.string.common_network_error_message_new));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), ViewedUserScheduleTask.KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                Boolean serverResult = (Boolean) result.getData();
                if (serverResult) {
                    // The viewed-user path only navigates up: it does not clear entries or show a
                    // toast.
                    Navigation.findNavController(binding.getRoot()).navigateUp();
                } else {
                    UiUtils.showToast(context, context.getResources()
                            .getString(R.string.common_network_error_message_new));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ===== Lifecycle =====

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment-scoped view model holds this screen's entries; the activity-scoped shared
        // one carries the done flag back to other screens.
        viewModel = new ViewModelProvider(this).get(WorkScheduleViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity())
                .get(SharedScheduleViewModel.class);
        binding.setViewModel(viewModel);
        // The view model outlives the view, so entries and card bindings from an earlier view are
        // dropped before the pre-filled entries are loaded into the new one.
        viewModel.clearEntries();
        viewModel.getPjpBindings().clear();
        hiddenPjpIds.clear();
        // Must run before loadExistingEntries and updateDateLabel, because it sets the pre-filled
        // entries, the flags and the date they read.
        readArguments();
        setupButtons();

        loadExistingEntries();
        updateDateLabel();
        if (viewModel.isFromAttendance()) {
            // Turning on the options menu lets onOptionsItemSelected receive the home button. The
            // back callback is tied to the view lifecycle, so it is removed with the view. In
            // attendance mode both routes go to the dashboard instead of the previous screen.
            setHasOptionsMenu(true);
            requireActivity().getOnBackPressedDispatcher()
                    .addCallback(getViewLifecycleOwner(),
                            new OnBackPressedCallback(true) {
                                @Override
                                public void handleOnBackPressed() {
                                    navigateToDashboard();
                                }
                            });
        }
        // The skip button is shown only when both attendance mode and the skip flag are set.
        if (viewModel.isFromAttendance() && viewModel.isShowSkipButton()) {
            binding.skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cards belong to the view; the view model outlives it, and onActivityCreated binds new ones.
        viewModel.getPjpBindings().clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.work_schedule_add_fragment, container, false);
        // Uses the fragment itself as the lifecycle owner for the layout's LiveData bindings.
        binding.setLifecycleOwner(this);
        if (null != getActivity()) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled here only in attendance mode; otherwise the default handling applies.
        if (item.getItemId() == android.R.id.home
                && viewModel.isFromAttendance()) {
            navigateToDashboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
