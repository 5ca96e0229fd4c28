/*
 * Gives SearchableListAdapter the row layout and the two text lines for each team member. The
 * title is the name; the subtitle joins code and designation with a middle dot.
 */
package list;

import android.content.Context;

import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableListAdapter;
import dto.UserDto;
import utils.UiUtils;

/** Team member rows (name; code and designation); the filter searches name, code and designation. */
public class UserListAdapter extends SearchableListAdapter<UserDto> {

    /**
     * Kept because getTitle and getSubtitle pass each raw value through UiUtils.getDisplayText
     * with this context.
     */
    private final Context context;

    public UserListAdapter(Context context, List<UserDto> users) {
        super(context, users);
        this.context = context;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.listitem_user;
    }

    @Override
    protected String getTitle(UserDto user) {
        return UiUtils.getDisplayText(context, user.getName());
    }

    @Override
    protected String getSubtitle(UserDto user) {
        // Code and designation are converted separately and then joined, so the " · " separator is
        // always present, even when one side is empty.
        return UiUtils.getDisplayText(context, user.getCode()) + " · " + UiUtils.getDisplayText(context, user.getDesignation());
    }
}
