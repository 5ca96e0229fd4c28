package com.dalveno.generic.ui.workSchedule;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;

import java.util.List;

import schedule.ScheduleRowAdapter;
import schedule.ScheduleTabFragment;
import utils.DateUtils;

/** The team schedule tab: the month's schedule entries by day: the day and member, then the kind and what it is about. */
public class TeamScheduleTabFragment extends ScheduleTabFragment {

    public static TeamScheduleTabFragment newInstance() {
        return new TeamScheduleTabFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<WorkScheduleDto> schedules) {
        return new ScheduleRowAdapter<>(requireContext(), schedules, schedule -> new String[]{
                DateUtils.formatDate(schedule.getDate()) + " · " + schedule.getUserName(),
                schedule.getWorkScheduleType() + ": " + schedule.getName()});
    }
}
