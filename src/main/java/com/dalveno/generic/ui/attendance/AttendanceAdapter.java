/*
 * Shows one user's attendance records as list rows and lets a reviewer forward, approve or reject
 * each record. The user's name, code and designation come from the one UserDTO given to the
 * constructor and are the same on every row, while time, type, location, note, status and selfie
 * come from each record. Forward, approve and reject buttons are shown according to two
 * permissions read once in the constructor and the record's forwarded and approved state. Button
 * taps go through notifyAction to the ApprovalListener as an isForward/isApproved pair.
 * AttendanceFilter searches the full list and swaps in the list that getCount, getItem and getView
 * read.
 */
package com.dalveno.generic.ui.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveno.generic.dto.ForwardDTO;
import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import d2.ImagePreviewHelper;
import helper.PermissionChecker;
import helper.VisitPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import enums.PermissionKey;

import utils.UiUtils;
import u9.ValidationUtils;

public class AttendanceAdapter extends ArrayAdapter<UserAttendanceDTO> {

    private Context context;
    /**
     * The list currently on screen, which getCount and getItem read; the filter replaces it.
     * allItems keeps the full list that every search starts from, and both begin as the same list
     * reference.
     */
    private List<UserAttendanceDTO> items;
    private List<UserAttendanceDTO> allItems;
    private LayoutInflater inflater;
    private AttendanceFilter attendanceFilter;
    private UserDTO user;

    /**
     * Read once by loadPermissions in the constructor, so a permission change shows up only in a
     * newly built adapter.
     */
    private boolean canForward;
    private boolean canApprove;

    private ApprovalListener listener;

    public AttendanceAdapter(Context context, ApprovalListener listener, List<UserAttendanceDTO> items, UserDTO user) {
        super(context, R.layout.listitem_attendance_details, items);
        this.context = context;
        this.listener = listener;
        this.items = items;
        allItems = items;
        this.user = user;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null list both fields point to one shared empty list, so getCount returns 0 and
        // filtering has a list to iterate.
        if (this.items == null) {
            this.items = allItems = new ArrayList<>();
        }
        loadPermissions();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every search goes through the same filter
        // instance.
        if (attendanceFilter == null) {
            attendanceFilter = new AttendanceFilter();
        }
        return attendanceFilter;
    }


    class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView roleView;
        TextView timeView;
        TextView typeView;
        TextView longitudeView;
        TextView latitudeView;
        TextView noteView;
        TextView statusView;
        ImageView photoView;

        Button forwardButton;
        Button approveButton;
        Button rejectButton;
    }

    /**
     * Parsed as canApproveUser && ((canForward && canApprove && pending) || (canApprove &&
     * forwarded && isApproved null)). For example, canForward true, canApprove true and forwarded
     * null with isApproved null gives true through the first branch. canForward false, canApprove
     * true and forwarded true with isApproved null gives true through the second branch.
     */
    public static boolean isApproveButtonVisible(boolean canForward, boolean canApprove, boolean canApproveUser, ForwardDTO forward) {
        return (canApproveUser && (canForward && canApprove
                && (forward != null && forward.getIsApproved() == null
                && (forward.getForwarded() == null || forward.getForwarded())) || (canApprove
                && forward != null && forward.getForwarded() != null && forward.getForwarded()
                && forward.getIsApproved() == null)));
    }

    /**
     * True only for a forwarder without approve permission, on a record with neither a forwarded
     * nor an approved value. For example, canForward true, canApprove false, canApproveUser true
     * and both values null gives true. Any non-null forwarded value hides the button.
     */
    private boolean isForwardButtonVisible(boolean canForward, boolean canApprove, boolean canApproveUser, ForwardDTO forward) {
        return canForward && (!canApprove && canApproveUser && (forward != null && forward.getForwarded() == null && forward.getIsApproved() == null));
    }

    private void approve(UserAttendanceDTO item) {
        notifyAction(item, null, Boolean.TRUE);
    }

    private void forward(UserAttendanceDTO item) {
        notifyAction(item, Boolean.TRUE, null);
    }

    /**
     * A record never forwarded is rejected at the forward step as (FALSE, null). A record that was
     * forwarded and not yet decided is rejected at the approve step as (null, FALSE). A record
     * with forwarded false sends nothing.
     */
    private void reject(UserAttendanceDTO item) {
        if (item != null) {
            if (item.getForwarded() == null) {
                notifyAction(item, Boolean.FALSE, null);
            } else {
                if (item.getForwarded() && item.getIsApproved() == null) {
                    notifyAction(item, null, Boolean.FALSE);
                }
            }
        }
    }

    private void loadPermissions() {
        canForward = PermissionChecker.hasPermission(context, PermissionKey.FORWARD_USER_ATTENDANCE);
        canApprove = PermissionChecker.hasPermission(context, PermissionKey.APPROVE_ATTENDANCE);
    }

    private void showSelfie(UserAttendanceDTO item, View view) {
        ImagePreviewHelper.show(context, item.getSelfieImage());
    }

    private void onForwardClicked(final UserAttendanceDTO item, View view) {
        forward(item);
    }

    private void onApproveClicked(final UserAttendanceDTO item, View view) {
        approve(item);
    }

    private void onRejectClicked(final UserAttendanceDTO item, View view) {
        reject(item);
    }

    /**
     * The listener tells the actions apart by the pair: forward is (TRUE, null), approve is (null,
     * TRUE), and reject is (FALSE, null) or (null, FALSE). With no listener, taps do nothing.
     */
    private void notifyAction(UserAttendanceDTO item, Boolean isForward, Boolean isApproved){
        if (listener != null) {
            listener.onAction(item, isForward, isApproved);
        }
    }

    /**
     * Overridden so the adapter counts the possibly filtered items list rather than the list
     * handed to the superclass constructor.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserAttendanceDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so after filtering the same record can get a different
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows inflate the layout once and cache their child views in a ViewHolder tag.
        // Recycled rows reuse that tag, so every field below must be set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_attendance_details, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.codeView = convertView.findViewById(R.id.tv_code);
            viewHolder.roleView = convertView.findViewById(R.id.tv_user_role);
            viewHolder.timeView = convertView.findViewById(R.id.tv_time);
            viewHolder.typeView = convertView.findViewById(R.id.tv_type);
            viewHolder.longitudeView = convertView.findViewById(R.id.tv_longitude);
            viewHolder.latitudeView = convertView.findViewById(R.id.tv_latitude);
            viewHolder.noteView = convertView.findViewById(R.id.tv_attendance_note);
            viewHolder.statusView = convertView.findViewById(R.id.tv_status);
            viewHolder.photoView = convertView.findViewById(R.id.iv_user);

            viewHolder.forwardButton = convertView.findViewById(R.id.btn_forward);
            viewHolder.approveButton = convertView.findViewById(R.id.btn_approve);
            viewHolder.rejectButton = convertView.findViewById(R.id.btn_reject);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Kept final so the click lambdas act on this row's record even after the view is recycled
        // for another position.
        final UserAttendanceDTO item = getItem(position);
        // Header fields come from the adapter's single user. Each fallback shows the dummy_string
        // resource when a value is empty.
        if (user != null) {
            viewHolder.nameView.setText(String.format("%s", user.getUserName()));
            String code = user.getUserCode();
            if (ValidationUtils.isEmpty(code)) {
                code = context.getResources().getString(R.string.dummy_string);
            }
            viewHolder.codeView.setText(String.format(context.getResources()
                    .getString(R.string.common_code_tv), code));

            String designation = null;
            if (user.getDesignation() != null) {
                designation = user.getDesignation();
            }
            if (ValidationUtils.isEmpty(designation)) {
                designation = context.getResources().getString(R.string.dummy_string);
            }
            viewHolder.roleView.setText(String.format(context.getResources()
                    .getString(R.string.common_user_designation_tv), designation));
        }

        if (item != null) {
            String time = item.getCreatedAt();
            if (ValidationUtils.isEmpty(time)) {
                time = context.getResources().getString(R.string.dummy_string);
            }
            viewHolder.timeView.setText(String.format(context.getResources()
                    .getString(R.string.attendance_details_time_tv), time));

            String type = item.getAttendanceType();
            if (ValidationUtils.isEmpty(type)) {
                type = context.getResources().getString(R.string.dummy_string);
            }
            viewHolder.typeView.setText(String.format(context.getResources()
                    .getString(R.string.attendance_details_type_tv), type));

            viewHolder.longitudeView.setText(UiUtils.formatString(context, R.string.attendance_details_longitude_tv, item.getLongitude()));

            viewHolder.latitudeView.setText(UiUtils.formatString(context, R.string.attendance_details_latitude_tv, item.getLatitude()));

            viewHolder.statusView.setText(UiUtils.getStatusText(context, item.getStatus()), TextView.BufferType.SPANNABLE);

            // Only a null note is replaced with dummy_string, so an empty note is shown as empty
            // text.
            viewHolder.noteView.setText(String.format(convertView.getResources().getString(R.string.comment_tv),
                    item.getNote() == null ? convertView.getResources().getString(R.string.dummy_string) : item.getNote()));

            // Visibility is set in both branches because a recycled view may still carry the
            // previous row's state. Picasso shows ic_user while loading and the sync-problem icon
            // on failure.
            if (ValidationUtils.isNotEmpty(item.getSelfieImage())) {
                viewHolder.photoView.setVisibility(View.VISIBLE);
                Picasso.get().load(item.getSelfieImage())
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_user))
                        .error(context.getResources().getDrawable(R.drawable.baseline_sync_problem_black_48))
                        .into(viewHolder.photoView);
                viewHolder.photoView.setOnClickListener(view -> showSelfie(item, view));
            } else {
                viewHolder.photoView.setVisibility(View.GONE);
            }

            // SET FORWARD BUTTON VISIBILITY
            boolean canApproveUser = VisitPermissionUtils.canApproveUser(context, item.getCreatedBy());
            UiUtils.setVisible(viewHolder.forwardButton, isForwardButtonVisible(canForward, canApprove, canApproveUser, item));
            // SET APPROVE BUTTON VISIBILITY
            UiUtils.setVisible(viewHolder.approveButton, isApproveButtonVisible(canForward, canApprove, canApproveUser, item));
            // SET REJECT BUTTON VISIBILITY
            UiUtils.setVisible(viewHolder.rejectButton, UiUtils.isRejectButtonVisible(canForward, canApprove, canApproveUser, item));
            // SET ON CLICK
            viewHolder.forwardButton.setOnClickListener(view -> onForwardClicked(item, view));
            viewHolder.approveButton.setOnClickListener(view -> onApproveClicked(item, view));
            viewHolder.rejectButton.setOnClickListener(view -> onRejectClicked(item, view));
        }

        return convertView;
    }

    public interface ApprovalListener {
        void onAction(
                final UserAttendanceDTO attendance,
                final Boolean isForward,
                final Boolean isApproved
        );
    }

    public class AttendanceFilter extends Filter {

        /**
         * The user fields are the same for every record, so a query found in the user name, code
         * or role name matches every row. For example, searching part of the user name keeps the
         * whole list. Only time and type tell records apart. The role name is searched, not the
         * designation shown in the row.
         */
        private boolean matchesFilter(UserAttendanceDTO item, String query) {
            if (user != null) {
                // USER NAME
                if (ValidationUtils.matchesSearch(user.getUserName(), query)) {
                    return true;
                }
                // USER CODE
                if (ValidationUtils.matchesSearch(user.getUserCode(), query)) {
                    return true;
                }
                // USER ROLE
                if (user.getUserRole() != null) {
                    if (ValidationUtils.matchesSearch(user.getUserRole().getUserRoleName(), query)) {
                        return true;
                    }
                }
            }
            if (item != null) {
                // ATTENDANCE TIME
                if (ValidationUtils.matchesSearch(item.getCreatedAt(), query)) {
                    return true;
                }
                // ATTENDANCE TYPE
                if (ValidationUtils.matchesSearch(item.getAttendanceType(), query)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // With a null or empty query the result is allItems itself, which restores the full
            // list.
            if (constraint == null || constraint.length() == 0) {
                results.values = allItems;
                results.count = allItems.size();
            } else {
                List<UserAttendanceDTO> filteredList = new ArrayList<>();
                for (UserAttendanceDTO item : allItems) {
                    if (matchesFilter(item, constraint.toString())) {
                        filteredList.add(item);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs after performFiltering and replaces the visible list. The null guard keeps
            // getCount from failing on a missing result.
            items = (List<UserAttendanceDTO>) results.values;
            if (items == null) {
                items = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

    }
}
