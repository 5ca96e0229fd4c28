/*
 * Keeps the demand list for the list screen in a LiveData, so an observing screen is given each
 * new list.
 */
package u8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.ProjectDemandDTO;

import java.util.ArrayList;
import java.util.List;

/** The project demands on the list screen. */
public class ProjectDemandListViewModel extends ViewModel {

    /**
     * Starts with no value, so getValue returns null until the first set.
     */
    private final MutableLiveData<List<ProjectDemandDTO>> projectDemands = new MutableLiveData<>();

    public LiveData<List<ProjectDemandDTO>> getProjectDemands() {
        return projectDemands;
    }

    public void setProjectDemands(List<ProjectDemandDTO> list) {
        projectDemands.setValue(list);
    }

    public void reset() {
        // An empty list, not null, so observers always get a list they can show.
        projectDemands.setValue(new ArrayList<>());
    }
}
