/*
 * Keeps the notice shown on the details screen in LiveData, so it survives configuration changes
 * and observers redraw when it is set.
 */
package j8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.MyNoticeDTO;

/** Holds the notice that NoticeDetailsActivity shows. */
public class NoticeDetailsViewModel extends ViewModel {

    private final MutableLiveData<MyNoticeDTO> notice = new MutableLiveData<>();

    public LiveData<MyNoticeDTO> getNotice() {
        return notice;
    }

    public void setNotice(MyNoticeDTO value) {
        notice.setValue(value);
    }
}
