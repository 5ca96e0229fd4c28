/*
 * Holds the signed-in user's team as LiveData and fills it with a single team-members request,
 * which is started lazily by the first getUsers call. A reply with data replaces the list. A
 * failure only shows a toast, so observers never receive a value.
 */
package list;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.response.ContentListResponse;

import java.util.List;

import api.ApiCallback;
import dto.UserDto;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.FieldForceService;
import utils.UiUtils;

/** The signed-in user's team, fetched from the server the first time it is asked for. */
public class UserListViewModel extends ViewModel {

    /**
     * Null until the first getUsers call. Its being non-null is what stops a second request from
     * starting for the same view model.
     */
    private MutableLiveData<List<UserDto>> users;

    public LiveData<List<UserDto>> getUsers() {
        if (users == null) {
            users = new MutableLiveData<>();
            // Runs after the LiveData is created, because the callback writes into users.
            load();
        }
        return users;
    }

    private void load() {
        // The application context keeps the call independent of any activity.
        Context app = DalveNoApplication.getInstance();
        ApiClientProvider.get(app).create(FieldForceService.class).getTeamMembers()
                .enqueue(new ApiCallback<ContentListResponse<UserDto>>(app) {
                    @Override
                    public void onSuccess(Response<ContentListResponse<UserDto>> response) {
                        // A missing body or data block leaves users with no value at all, not with
                        // an empty list.
                        if (response.body() != null && response.body().getData() != null) {
                            users.setValue(response.body().getData().getContent());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only the error message is shown; no retry is made, and getUsers will not
                        // fetch again on this instance.
                        UiUtils.showToast(app, t.getMessage());
                    }
                });
    }
}
