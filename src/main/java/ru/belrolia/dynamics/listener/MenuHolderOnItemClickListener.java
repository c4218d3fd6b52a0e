/*
 * Turns a click on a menu row into a MenuSelected event with the row's id, followed by
 * CloseDrawer, reading the MenuItem from the view tag.
 */
package ru.belrolia.dynamics.listener;

import android.view.View;

import ru.belrolia.dynamics.events.CloseDrawer;
import ru.belrolia.dynamics.events.MenuSelected;
import ru.belrolia.dynamics.model.menu.MenuItem;

public class MenuHolderOnItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        MenuItem item = (MenuItem) v.getTag();
        // An untagged view posts neither event.
        if (item == null) return;
        new MenuSelected(item.getId()).post();
        new CloseDrawer().post();
    }
}
