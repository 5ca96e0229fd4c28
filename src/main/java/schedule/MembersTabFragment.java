/*
 * Turns the tab's flat list of schedules into one row per user. Tapping a row navigates to the
 * add-schedule destination with today's date, that user's id and the user's entries for today.
 */
package schedule;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.DateUtils;

/**
 * The members tab: each team member with a schedule in the month, and on how many days they have
 * one. A member's row opens today's work schedule of that member, with what it has already.
 */
public class MembersTabFragment extends ScheduleTabFragment {

    public static MembersTabFragment newInstance() {
        return new MembersTabFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<WorkScheduleDto> schedules) {
        // The LinkedHashMap keeps users in the order their first schedule appears. Every group
        // holds at least one entry, so get(0) below always finds one.
        Map<Long, List<WorkScheduleDto>> byMember = new LinkedHashMap<>();
        for (WorkScheduleDto schedule : schedules) {
            byMember.computeIfAbsent(schedule.getUserId(), id -> new ArrayList<>()).add(schedule);
        }
        return new ScheduleRowAdapter<>(requireContext(), new ArrayList<>(byMember.values()), member -> {
            // Days are counted by distinct date string; for example, three schedules on two dates
            // show 2.
            Set<String> days = new LinkedHashSet<>();
            for (WorkScheduleDto schedule : member) days.add(schedule.getDate());
            return new String[]{member.get(0).getUserName() + " (" + member.get(0).getUserCode() + ")",
                    getString(R.string.work_schedule_days_planned, days.size())};
        }).setOnRowClick(this::openTodaysSchedule);
    }

    private void openTodaysSchedule(List<WorkScheduleDto> member) {
        String today = DateUtils.formatApiDate(Calendar.getInstance());
        ArrayList<WorkScheduleDto> existing = new ArrayList<>();
        // today is built with the API date format, so it can equal the date strings in the
        // schedules. A schedule with a null date is skipped, since equals is called on today.
        for (WorkScheduleDto schedule : member) if (today.equals(schedule.getDate())) existing.add(schedule);
        Bundle args = new Bundle();
        args.putString("WORK_SCHEDULE_SELECTED_DATE", today);
        args.putLong("WORK_SCHEDULE_VIEWED_USER_ID", member.get(0).getUserId());
        // An ArrayList is used because putSerializable takes a Serializable value.
        args.putSerializable("WORK_SCHEDULE_EXISTING_ENTRIES", existing);
        NavHostFragment.findNavController(this).navigate(R.id.dest_work_schedule_add, args);
    }
}
