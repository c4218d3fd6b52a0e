/*
 * Event carrying a menu item id, as posted by MenuHolderOnItemClickListener.
 */
package ru.belrolia.dynamics.events;

public class MenuSelected extends BaseEvent {

    private final int menuId;

    public MenuSelected(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
