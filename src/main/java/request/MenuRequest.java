package request;

/** Which team menu to build: the menu id of the user's team (0 before it is known). */
public class MenuRequest {

    private Integer menuId;

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }
}
