/*
 * BaseActivity's hooks set the layout, read USER_ID, bind the list and the empty text, and start
 * the first fetch. Every AttendanceTask answers through onResult with a key. A list result
 * rebuilds the adapter; a decision result shows a message and fetches again, so the list follows
 * the server after each action.
 */
package com.dalveno.generic.ui.attendance;

import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.rtm.R;

import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BaseActivity;
import task.AttendanceTask;
import u9.ValidationUtils;

/**
 * The host of AttendanceAdapter: one user's attendance records (USER_ID), opened from the team
 * presence list. Forward, approve and reject go to the server and the list loads again.
 */
public class UserAttendanceActivity extends BaseActivity implements ClaimResponseListener, AttendanceAdapter.ApprovalListener {

    public static final String USER_ID = "USER_ID";

    private Long userId;
    private ListView listView;
    private TextView emptyText;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_attendance);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without the extra, userId is null rather than 0, and fetch receives null.
        userId = getIntent().hasExtra(USER_ID) ? getIntent().getLongExtra(USER_ID, 0) : null;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        listView = findViewById(R.id.list_view);
        emptyText = findViewById(R.id.tv_empty);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Each request uses a fresh AttendanceTask, with this activity as both the context and the
        // listener.
        new AttendanceTask(this, this).fetch(userId);
    }

    @Override
    public void onAction(UserAttendanceDTO attendance, Boolean isForward, Boolean isApproved) {
        // The adapter's buttons arrive here with the flags as given; the outcome comes back under
        // KEY_DECISION.
        new AttendanceTask(this, this).decide(attendance.getId(), isForward, isApproved);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // An error result ends handling here, so neither the list update nor the refetch happens.
        if (result.getData() instanceof ApiError) return;
        if (ValidationUtils.isEqual(result.getKey(), AttendanceTask.KEY_LIST)) {
            List<UserAttendanceDTO> list = (List<UserAttendanceDTO>) result.getData();
            setVisible(emptyText, list.isEmpty());
            // The creator of the first record goes to the adapter; for an empty list it receives
            // null, and the empty text is shown.
            listView.setAdapter(new AttendanceAdapter(this, this, list, list.isEmpty() ? null : list.get(0).getCreatedBy()));
        } else if (ValidationUtils.isEqual(result.getKey(), AttendanceTask.KEY_DECISION)) {
            showMessage(R.string.attendance_decision_saved);
            // Refetching after a saved decision reloads the list with the new status.
            new AttendanceTask(this, this).fetch(userId);
        }
    }
}
