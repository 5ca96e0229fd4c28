/*
 * Fills one movement request row. setMovement writes the date, the from–to time range, the
 * destination and a status word, and setTeamMode shows or hides the requester's name, whose text
 * comes from setUserName. The action layout and its approve, reject and cancel buttons are public
 * so the adapter can wire and show them; this class never touches them. The three setters write
 * separate views, so they may be called in any order.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.MovementListDto;
import com.dalveno.rtm.R;

import utils.DateUtils;

/** Hand-written binding of movement_list_item: one movement request with its action buttons. */
public class MovementListItemBinding extends ViewDataBinding {

    public final View actionLayout;
    public final Button approveButton;
    public final Button rejectButton;
    public final Button cancelButton;
    private final TextView date;
    private final TextView time;
    private final TextView destination;
    private final TextView status;
    private final TextView userName;
    private boolean teamMode;

    public MovementListItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        actionLayout = root.findViewById(R.id.action_layout);
        approveButton = root.findViewById(R.id.approve_button);
        rejectButton = root.findViewById(R.id.reject_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        date = root.findViewById(R.id.tv_movement_date);
        time = root.findViewById(R.id.tv_movement_time);
        destination = root.findViewById(R.id.tv_destination);
        status = root.findViewById(R.id.tv_status);
        userName = root.findViewById(R.id.tv_user_name);
    }

    public void setMovement(MovementListDto movement) {
        date.setText(DateUtils.formatDate(movement.getDateOfMovement()));
        // Both ends go through DateUtils.formatTime and are joined with a spaced hyphen into a
        // single from - to range.
        time.setText(DateUtils.formatTime(movement.getFromTime()) + " - " + DateUtils.formatTime(movement.getToTime()));
        destination.setText(movement.getDestination());
        // isApproved is tri-state: null means no decision yet and shows pending, true shows
        // approved and false shows rejected. The null check must come first, since unboxing a null
        // Boolean would throw.
        int state = movement.isApproved() == null ? R.string.movement_status_pending
                : movement.isApproved() ? R.string.movement_status_approved : R.string.movement_status_rejected;
        // setText with an int takes it as a string resource id, so the status word follows the
        // app's locale.
        status.setText(state);
    }

    public void setTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
        // Outside team mode the name line is GONE, so it takes no space in the row.
        userName.setVisibility(teamMode ? View.VISIBLE : View.GONE);
    }

    public void setUserName(String name) {
        userName.setText(name);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
