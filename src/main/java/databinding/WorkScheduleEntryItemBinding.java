/*
 * Gives the code that fills one schedule entry card access to its views, each found once by id in
 * the constructor. setType is the only member that writes to a view, and it puts the entry's kind
 * into the badge text. The icon, location, market level, station type, count row, destination,
 * purpose and delete button are left for the caller to fill, show or hide.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of work_schedule_entry_item: one card of a day's work schedule, its kind (type) shown in the badge. */
public class WorkScheduleEntryItemBinding extends ViewDataBinding {

    public final ImageView typeIcon;
    public final TextView typeBadge;
    public final LinearLayout locationLayout;
    public final TextView locationText;
    public final TextView marketLevelText;
    public final TextView stationTypeText;
    public final LinearLayout countRow;
    public final TextView distributorCountText;
    public final TextView projectCountText;
    public final TextView destinationText;
    public final TextView purposeText;
    public final ImageButton deleteButton;

    public WorkScheduleEntryItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        typeIcon = root.findViewById(R.id.iv_type);
        typeBadge = root.findViewById(R.id.tv_type_badge);
        locationLayout = root.findViewById(R.id.ll_location);
        locationText = root.findViewById(R.id.tv_location);
        marketLevelText = root.findViewById(R.id.tv_market_level);
        stationTypeText = root.findViewById(R.id.tv_station_type);
        countRow = root.findViewById(R.id.ll_count_row);
        distributorCountText = root.findViewById(R.id.tv_distributor_count);
        projectCountText = root.findViewById(R.id.tv_project_count);
        destinationText = root.findViewById(R.id.tv_destination);
        purposeText = root.findViewById(R.id.tv_purpose);
        deleteButton = root.findViewById(R.id.btn_delete);
    }

    /**
     * Writes the given kind into the badge as is; the type icon is not touched, so the caller must
     * set it separately.
     */
    public void setType(String type) {
        typeBadge.setText(type);
    }

    /**
     * Field changes and variables are all refused, so the card never rebinds itself; its content
     * changes only through setType or direct writes to the fields.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
