/*
 * Builds a fragment whose arguments carry the entry list and two layout switches, then reads them
 * back when the view is made. The switches pick one or three columns and whether icons show, and
 * the list feeds an inner adapter. A tile's tap calls back to the fragment, which navigates.
 * Keeping the settings in the arguments Bundle rather than in fields lets a recreated fragment
 * rebuild the same grid.
 */
package menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import model.MiddlewareMenuItem;

/**
 * Shows menu entries as a grid of tiles (or one column), each with its icon and title; a tap
 * opens the entry's destination with its arguments.
 */
public class MenuFragment extends Fragment {

    /**
     * Argument keys are written by newInstance and read by onCreateView, so a changed key must
     * change in both places.
     */
    private static final String KEY_ITEMS = "MENU_ITEMS";
    private static final String KEY_SINGLE_COLUMN = "SINGLE_COLUMN";
    private static final String KEY_SHOW_ICONS = "SHOW_ICONS";
    private static final int GRID_COLUMNS = 3;

    /**
     * Defaults to three columns with icons shown.
     */
    public static MenuFragment newInstance(ArrayList<MiddlewareMenuItem> items) {
        return newInstance(items, false, true);
    }

    public static MenuFragment newInstance(ArrayList<MiddlewareMenuItem> items, boolean singleColumn, boolean showIcons) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so the adapter's size and get calls never meet
        // null.
        args.putSerializable(KEY_ITEMS, items == null ? new ArrayList<MiddlewareMenuItem>() : items);
        args.putBoolean(KEY_SINGLE_COLUMN, singleColumn);
        args.putBoolean(KEY_SHOW_ICONS, showIcons);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // requireArguments throws when the fragment was made without arguments, so instances
        // should come from a newInstance method.
        Bundle args = requireArguments();
        List<MiddlewareMenuItem> items = (List<MiddlewareMenuItem>) args.getSerializable(KEY_ITEMS);
        boolean singleColumn = args.getBoolean(KEY_SINGLE_COLUMN);
        RecyclerView list = view.findViewById(R.id.menu_list);
        // For example, singleColumn true gives a span count of 1, one entry per row, while false
        // gives 3 entries per row.
        list.setLayoutManager(new GridLayoutManager(getContext(), singleColumn ? 1 : GRID_COLUMNS));
        list.setAdapter(new MenuAdapter(items, args.getBoolean(KEY_SHOW_ICONS)));
        return view;
    }

    private void open(MiddlewareMenuItem item) {
        // findNavController throws unless this fragment sits inside a navigation host. The entry's
        // Bundle, which may be null, becomes the destination's arguments.
        NavHostFragment.findNavController(this).navigate(item.getDestinationId(), item.getBundle());
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

        /**
         * Held as passed, not copied.
         */
        private final List<MiddlewareMenuItem> items;
        private final boolean showIcons;

        MenuAdapter(List<MiddlewareMenuItem> items, boolean showIcons) {
            this.items = items;
            this.showIcons = showIcons;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MiddlewareMenuItem item = items.get(position);
            holder.title.setText(item.getTitleRes());
            holder.icon.setImageResource(item.getIconRes());
            // GONE rather than INVISIBLE, so a hidden icon takes no room in the tile.
            holder.icon.setVisibility(showIcons ? View.VISIBLE : View.GONE);
            // A recycled holder gets a fresh listener on each bind, so a tap opens the entry now
            // bound at this position, not one shown earlier.
            holder.itemView.setOnClickListener(v -> open(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;

            Holder(View view) {
                super(view);
                icon = view.findViewById(R.id.iv_menu_icon);
                title = view.findViewById(R.id.tv_menu_title);
            }
        }
    }
}
