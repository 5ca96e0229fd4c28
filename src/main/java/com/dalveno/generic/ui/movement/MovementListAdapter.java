/*
 * Binds each MovementListDto to a data-bound row and decides per row whether to show the
 * approve/reject action area and the cancel button. Button taps do not call any API; they go back
 * to the owner through ActionListener (1 for approve, 2 for reject) and CancelListener (the item
 * id). The owner must call setTeamMode, setApprovalAllowed, setReadOnly and both listener setters
 * before rows are bound, because onBindViewHolder reads all of them.
 */
package com.dalveno.generic.ui.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MovementListDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.UiUtils;
import utils.DateUtils;

import databinding.MovementListItemBinding;

public class MovementListAdapter extends RecyclerView.Adapter<MovementListAdapter.MovementViewHolder> {

    private Context context;
    /**
     * Never null: setMovements swaps a null list for an empty one, so getItemCount is 0 rather
     * than failing.
     */
    private List<MovementListDto> movements = new ArrayList<>();
    private ActionListener actionListener;
    private boolean teamMode;
    private CancelListener cancelListener;
    /**
     * Boxed and null until setApprovalAllowed is called; onBindViewHolder unboxes it for pending
     * items.
     */
    private Boolean approvalAllowed;
    private Boolean readOnly;

    public MovementListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Handles approval button click
     *
     * @param dto dto
     * @param view view
     */
    private void onApproveClick(MovementListDto dto, View view) {
        // Code 1 is what the fragment treats as approve.
        actionListener.onApproveOrReject(1, dto);
    }

    /**
     * Handles reject button click
     *
     * @param dto dto
     * @param view view
     */
    private void onRejectClick(MovementListDto dto, View view) {
        actionListener.onApproveOrReject(2, dto);
    }

    /**
     * Handles cancel button click
     *
     * @param dto dto
     * @param view view
     */
    private void onCancelClick(MovementListDto dto, View view) {
        // Only the id is passed on; the fragment builds the cancel request from it.
        cancelListener.onCancel(dto.getId());
    }

    // Overridden Methods

    @Override
    public int getItemCount() {
        return movements.size();
    }

    @Override
    public void onBindViewHolder(MovementViewHolder holder, int position) {
        MovementListDto dto = movements.get(position);
        holder.binding.setMovement(dto);
        // Rows are recycled, so the cancel button and the action area are hidden on every bind and
        // only shown again below when the item qualifies.
        holder.binding.cancelButton.setVisibility(View.GONE);
        holder.binding.actionLayout.setVisibility(View.GONE);
        holder.binding.setTeamMode(teamMode);
        // If the request is not approved or rejected
        if (dto.isApproved() == null) {
            // The approve/reject area is shown only when both approvalAllowed and readOnly are
            // true.
            if (approvalAllowed && readOnly) {
                holder.binding.actionLayout.setVisibility(View.VISIBLE);
            }
        }
        if (teamMode && dto.getUser() != null) {
            String name = UiUtils.formatString(context,
                    R.string.movement_user_name_and_code_tv,
                    dto.getUser().getName(),
                    dto.getUser().getCode());
            holder.binding.setUserName(name);
        }

        Calendar movementDate = DateUtils.parseDate(dto.getDateOfMovement());
        // Today is round-tripped through formatDate and parseDate, so both dates come from the
        // same parser and can be compared with before and equals.
        Calendar todayDate = DateUtils.parseDate(DateUtils.formatDate(Calendar.getInstance()));
        // Show cancel button
        if (dto.isApproved() == null && (todayDate.before(movementDate) || movementDate.equals(todayDate))) {
            // The cancel button needs a pending item dated today or later and a list that is not
            // read only. A pending item dated yesterday gets no button.
            if (!readOnly) {
                holder.binding.cancelButton.setVisibility(View.VISIBLE);
            }
        }

        // New listeners are set on each bind so that every lambda captures this row's own dto.
        holder.binding.approveButton.setOnClickListener(view -> onApproveClick(dto, view));
        holder.binding.rejectButton.setOnClickListener(view -> onRejectClick(dto, view));
        holder.binding.cancelButton.setOnClickListener(view -> onCancelClick(dto, view));
    }

    @Override
    public MovementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through data binding without attaching to parent; RecyclerView adds the row
        // itself.
        MovementListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.movement_list_item, parent, false);
        return new MovementViewHolder(binding);
    }

    // Self Created Methods


    /**
     * Sets allowed action
     *
     * @param approvalAllowed approvalAllowed
     */
    public void setApprovalAllowed(Boolean approvalAllowed) {
        this.approvalAllowed = approvalAllowed;
    }

    /**
     * Adds action listener for approve/reject button press
     *
     * @param actionListener actionListener
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Adds cancel listener
     *
     * @param cancelListener cancelListener
     */
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Sets the team mode for listing all team items
     *
     * @param teamMode teamMode
     */
    public void setTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
    }

    /**
     * Sets the movement items of the list
     *
     * @param movements movement list
     */
    public void setMovements(List<MovementListDto> movements) {
        // The caller's list is kept by reference rather than copied.
        this.movements = movements;
        if (this.movements == null) this.movements = new ArrayList<>();
        // Redraws every row, because there is no per-item diff.
        notifyDataSetChanged();
    }

    /**
     * Sets the read only mode
     *
     * @param readOnly readOnly
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    // VIEW HOLDER

    public class MovementViewHolder extends RecyclerView.ViewHolder {
        MovementListItemBinding binding;

        public MovementViewHolder(MovementListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    // Listeners

    // Approval
    public interface ActionListener {
        /**
         * actionType is 1 for approve and 2 for reject.
         */
        void onApproveOrReject(Integer actionType, MovementListDto data);
    }

    public interface CancelListener {
        void onCancel(Long id);
    }
}
