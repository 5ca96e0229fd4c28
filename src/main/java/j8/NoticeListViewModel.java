/*
 * Keeps the notice list in LiveData, so the list screen retains it across configuration changes
 * and redraws whenever a new list is set.
 */
package j8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.MyNoticeListDTO;

import java.util.List;

/** Holds the notice list that NoticeListActivity shows. */
public class NoticeListViewModel extends ViewModel {

    private final MutableLiveData<List<MyNoticeListDTO>> notices = new MutableLiveData<>();

    public LiveData<List<MyNoticeListDTO>> getNotices() {
        return notices;
    }

    public void setNotices(List<MyNoticeListDTO> list) {
        notices.setValue(list);
    }
}
