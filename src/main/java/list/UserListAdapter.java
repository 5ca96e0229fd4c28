package list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import dto.UserDto;
import u9.ValidationUtils;
import utils.UiUtils;

/** Team member rows (name; code and designation); the filter searches name, code and designation. */
public class UserListAdapter extends ArrayAdapter<UserDto> {

    private final List<UserDto> allItems;
    private List<UserDto> items;

    public UserListAdapter(Context context, List<UserDto> users) {
        super(context, R.layout.listitem_user);
        allItems = users == null ? new ArrayList<>() : users;
        items = allItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserDto getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listitem_user, parent, false);
        UserDto user = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(UiUtils.getDisplayText(getContext(), user.getName()));
        ((TextView) row.findViewById(android.R.id.text2)).setText(UiUtils.getDisplayText(getContext(), user.getCode())
                + " · " + UiUtils.getDisplayText(getContext(), user.getDesignation()));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<UserDto> found = new ArrayList<>();
                String query = constraint == null ? "" : constraint.toString();
                for (UserDto user : allItems) {
                    if (query.trim().isEmpty() || ValidationUtils.matchesSearch(user.getName(), query)
                            || ValidationUtils.matchesSearch(user.getCode(), query)
                            || ValidationUtils.matchesSearch(user.getDesignation(), query)) found.add(user);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<UserDto>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
