package task;

import android.content.Context;

import com.dalveno.generic.dto.LocationDTO;

import api.AttendanceApi;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Stores the place where the user gives attendance. The listener gets ApiResult(the user's id | ApiError, KEY). */
public class AttendanceLocationTask extends BasePresenter {

    public static final Integer KEY = AttendanceLocationTask.class.getName().hashCode();

    public AttendanceLocationTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(LocationDTO position) {
        send(ApiClientProvider.get(context).create(AttendanceApi.class).updateLocation(position), KEY, true,
                body -> required(body.getData()).getId());
    }
}
