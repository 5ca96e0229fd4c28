/*
 * Reads the stored user once, in the constructor, and publishes both the user and its POI as
 * LiveData; the POI is null when no user is stored. The picture URL is read from the current user,
 * while the upload holder and the picture id are plain fields that the screen sets.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.generic.dto.PoiDTO;
import com.dalveno.generic.dto.UserDTO;

import helper.UserUtils;
import model.ImageUpload;

/**
 * The profile screen's state: the signed-in user's profile as HomeActivity stored it, the job
 * address, and the picture being changed (the chosen file, then the uploaded attachment's id).
 */
public class ProfileViewModel extends AndroidViewModel {

    private final MutableLiveData<UserDTO> user = new MutableLiveData<>();
    private final MutableLiveData<PoiDTO> poi = new MutableLiveData<>();
    private ImageUpload pictureUrlHolder = new ImageUpload();
    private Long pictureId;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        // The user and poi are set only here, so later changes to the stored user don't show up
        // until the view model is created again.
        UserDTO profile = UserUtils.getUser(application);
        user.setValue(profile);
        poi.setValue(profile == null ? null : profile.getPoi());
    }

    public LiveData<UserDTO> getUser() {
        return user;
    }

    public LiveData<PoiDTO> getPoi() {
        return poi;
    }

    /**
     * Null when no user is stored; otherwise the value comes from the user's image URL.
     */
    public String getPictureUrl() {
        return user.getValue() == null ? null : user.getValue().getImageUrl();
    }

    public Long getPictureId() {
        return pictureId;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
    }

    public ImageUpload getPictureUrlHolder() {
        return pictureUrlHolder;
    }

    /**
     * Swaps in a different holder object, so any reference the screen kept to the earlier holder
     * no longer matches this model.
     */
    public void setImageUpload(ImageUpload imageUpload) {
        this.pictureUrlHolder = imageUpload;
    }
}
