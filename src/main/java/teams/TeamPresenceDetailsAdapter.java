/*
 * Binds each TeamPresenceDetailsDto to a team_presence_details_item row through a Holder that
 * looks up its three text views once. The status line takes one of three texts in a fixed order:
 * leave first, then an in time, and absent when neither applies. Search matches the name and code
 * from getSearchTexts, and tapping a row starts UserAttendanceActivity with the member's user id.
 */
package teams;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.TeamPresenceDetailsDto;
import com.dalveno.generic.ui.attendance.UserAttendanceActivity;
import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import u9.ValidationUtils;
import utils.DateUtils;

/**
 * The team members' presence rows (name, code, and on leave, in at a time, or absent), searchable
 * by name and code; a row opens the member's attendance records.
 */
public class TeamPresenceDetailsAdapter extends SearchableRecyclerAdapter<TeamPresenceDetailsDto, TeamPresenceDetailsAdapter.Holder> {

    public TeamPresenceDetailsAdapter(Context context) {
        super(context, R.layout.team_presence_details_item);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, TeamPresenceDetailsDto item) {
        holder.name.setText(item.getName());
        holder.code.setText(item.getCode());
        // Leave is tested first, so a member on leave who also has an in time still shows the
        // leave text with its reason.
        if (ValidationUtils.isTrue(item.isOnLeave())) {
            holder.status.setText(context.getString(R.string.team_presence_on_leave, item.getLeaveReason()));
        } else if (ValidationUtils.isNotEmpty(item.getInTime())) {
            holder.status.setText(context.getString(R.string.team_presence_in_at, DateUtils.formatTime(item.getInTime())));
        } else {
            holder.status.setText(R.string.team_presence_absent);
        }
        // The listener is set again on every bind, so a recycled row opens the member it now shows
        // rather than the one it held before.
        holder.itemView.setOnClickListener(view -> context.startActivity(
                new Intent(context, UserAttendanceActivity.class).putExtra(UserAttendanceActivity.USER_ID, item.getUserId())));
    }

    @Override
    protected String[] getSearchTexts(TeamPresenceDetailsDto item) {
        return new String[]{item.getName(), item.getCode()};
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView status;

        Holder(View row) {
            super(row);
            name = row.findViewById(R.id.tv_name);
            code = row.findViewById(R.id.tv_code);
            status = row.findViewById(R.id.tv_status);
        }
    }
}
