/*
 * Only the address is observable, so the screen can react when the position's address is found;
 * the request and the photo's path and id are plain fields that are read when needed.
 */
package checkin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;

/** The check-in screen's state: the request, the address found for its position, the photo's path and its uploaded id. */
public class CheckInViewModel extends ViewModel {

    private EngagementCheckInRequestDto request;
    private final MutableLiveData<String> address = new MutableLiveData<>();
    private String imagePath;
    private String imageId;

    public EngagementCheckInRequestDto getRequest() {
        return request;
    }

    public void setRequest(EngagementCheckInRequestDto request) {
        this.request = request;
    }

    public LiveData<String> getAddress() {
        return address;
    }

    public void setAddress(String address) {
        // LiveData.setValue must be called on the main thread.
        this.address.setValue(address);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
