/*
 * Holds a screen's notification list as LiveData and fills it with a single server request, which
 * is started lazily by the first getNotices call. The request runs asynchronously through the
 * notification service. A successful reply that carries data replaces the list. A failure only
 * shows a toast, so the LiveData never gets a value.
 */
package k8;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.response.NotificationListResponse;

import java.util.List;

import api.ApiCallback;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.NotificationService;
import u1.NotificationItem;
import utils.UiUtils;

/** The user's notifications, fetched from the server the first time they are asked for. */
public class NotificationListViewModel extends ViewModel {

    /**
     * Null until the first getNotices call. Its being non-null marks that the request has already
     * started, so each view model instance fetches at most once.
     */
    private MutableLiveData<List<NotificationItem>> notices;

    public LiveData<List<NotificationItem>> getNotices() {
        if (notices == null) {
            notices = new MutableLiveData<>();
            // load runs only after the LiveData exists, because its callback writes into notices.
            // Observers that attach later still receive the list once it arrives.
            load();
        }
        return notices;
    }

    private void load() {
        // The application context is passed rather than a screen's, so the pending call needs no
        // activity to finish.
        Context app = DalveNoApplication.getInstance();
        ApiClientProvider.get(app).create(NotificationService.class).getNotifications()
                .enqueue(new ApiCallback<NotificationListResponse>(app) {
                    @Override
                    public void onSuccess(Response<NotificationListResponse> response) {
                        NotificationListResponse body = response.body();
                        // A missing body or a missing data block is ignored. Observers then never
                        // receive a value, and the screen keeps whatever it was showing.
                        if (body != null && body.getData() != null) notices.setValue(body.getData().getContent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error's own message is shown as is; the list is not touched.
                        UiUtils.showToast(app, t.getMessage());
                    }
                });
    }
}
