package schedule;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The members tab: each team member with a schedule in the month, and on how many days they have one. */
public class MembersTabFragment extends ScheduleTabFragment {

    public static MembersTabFragment newInstance() {
        return new MembersTabFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<WorkScheduleDto> schedules) {
        Map<Long, List<WorkScheduleDto>> byMember = new LinkedHashMap<>();
        for (WorkScheduleDto schedule : schedules) {
            byMember.computeIfAbsent(schedule.getUserId(), id -> new ArrayList<>()).add(schedule);
        }
        return new ScheduleRowAdapter<>(requireContext(), new ArrayList<>(byMember.values()), member -> {
            Set<String> days = new LinkedHashSet<>();
            for (WorkScheduleDto schedule : member) days.add(schedule.getDate());
            return new String[]{member.get(0).getUserName() + " (" + member.get(0).getUserCode() + ")",
                    getString(R.string.work_schedule_days_planned, days.size())};
        });
    }
}
