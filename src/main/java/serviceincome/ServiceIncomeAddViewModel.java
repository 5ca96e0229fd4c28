/*
 * Keeps the add-income form's values across configuration changes. The day and photo fields are
 * LiveData for the form to observe, while the request id and the uploaded attachment id are plain
 * values.
 */
package serviceincome;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;
import java.util.UUID;

/**
 * The service-income form's state: the collection day (none at first), the picked photo's path and
 * name, the attachment id once uploaded, and the form's request id.
 */
public class ServiceIncomeAddViewModel extends ViewModel {

    /**
     * A random UUID made once per ViewModel instance, so it stays the same however often the form
     * is rebuilt, and only a new ViewModel gets a new one.
     */
    private final String requestId = UUID.randomUUID().toString();
    private final MutableLiveData<Calendar> date = new MutableLiveData<>();
    private final MutableLiveData<String> imagePath = new MutableLiveData<>();
    private final MutableLiveData<String> imageName = new MutableLiveData<>();
    /**
     * Null until an upload reports its id; it is not observable, so setting it updates no view.
     */
    private Long uploadedImageId;

    public String getRequestId() {
        return requestId;
    }

    public LiveData<Calendar> getDate() {
        return date;
    }

    public void setDate(Calendar day) {
        date.setValue(day);
    }

    public LiveData<String> getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        imagePath.setValue(path);
    }

    public LiveData<String> getImageName() {
        return imageName;
    }

    public void setImageName(String name) {
        imageName.setValue(name);
    }

    public Long getUploadedImageId() {
        return uploadedImageId;
    }

    public void setUploadedImageId(Long id) {
        uploadedImageId = id;
    }
}
