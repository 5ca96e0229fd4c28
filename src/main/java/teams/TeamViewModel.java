package teams;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import model.MiddlewareMenuItem;

/** The team hub's state: the menu id of the user's team and the entries shown for it. */
public class TeamViewModel extends ViewModel {

    private final MutableLiveData<Integer> selectedMenuId = new MutableLiveData<>();
    private List<MiddlewareMenuItem> menuList = new ArrayList<>();

    public LiveData<Integer> getSelectedMenuId() {
        return selectedMenuId;
    }

    public void setSelectedMenuId(Integer menuId) {
        selectedMenuId.setValue(menuId);
    }

    /** True until the team has been fetched. */
    public boolean isTeamsEmpty() {
        return selectedMenuId.getValue() == null;
    }

    public List<MiddlewareMenuItem> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MiddlewareMenuItem> list) {
        menuList = list;
    }
}
