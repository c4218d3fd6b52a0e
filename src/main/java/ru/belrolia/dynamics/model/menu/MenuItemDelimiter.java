/*
 * Menu row with no data that always reports type 1.
 */
package ru.belrolia.dynamics.model.menu;

public class MenuItemDelimiter implements IMenuItem {

    @Override
    public int getType() {
        return 1;
    }
}
