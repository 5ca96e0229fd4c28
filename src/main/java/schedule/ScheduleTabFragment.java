/*
 * Each tab watches the activity-scoped month and starts a TeamScheduleTask for each non-null month
 * it sees. On a successful result it swaps in a fresh adapter built by the subclass and toggles
 * the empty text. The views are set up in onCreateView before onViewCreated subscribes, so the
 * list and the empty text exist before any load can begin.
 */
package schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.rtm.R;

import java.util.Calendar;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import task.TeamScheduleTask;

/**
 * A tab of the team schedules: loads the team's schedules of the shared month (again whenever it
 * changes) and shows them as the subclass lays them out.
 */
public abstract class ScheduleTabFragment extends Fragment implements ClaimResponseListener {

    private RecyclerView list;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.schedule_tab_fragment, container, false);
        list = root.findViewById(R.id.recycler_view);
        emptyText = root.findViewById(R.id.tv_empty);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Observing with the view's lifecycle stops delivery once the view is destroyed. LiveData
        // also hands over a month that is already set, so a tab created later loads at once.
        new ViewModelProvider(requireActivity()).get(ScheduleDateViewModel.class).getSelectedMonth()
                .observe(getViewLifecycleOwner(), this::load);
    }

    private void load(Calendar month) {
        // A null month is skipped, and each change starts a new task rather than reusing one.
        if (month != null) new TeamScheduleTask(requireContext(), this).fetch(month);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // An error leaves the previous list in place, and a result that arrives after the view is
        // gone is dropped so no destroyed view is touched.
        if (result.getData() instanceof ApiError || getView() == null) return;
        List<WorkScheduleDto> schedules = (List<WorkScheduleDto>) result.getData();
        emptyText.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(createAdapter(schedules));
    }

    /** The rows for the month's schedules. */
    protected abstract RecyclerView.Adapter<?> createAdapter(List<WorkScheduleDto> schedules);
}
