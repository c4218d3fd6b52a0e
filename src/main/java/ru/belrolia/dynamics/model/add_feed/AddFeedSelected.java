/*
 * Add-feed item of type 2 with a mutable selected flag, false until setSelected changes it.
 */
package ru.belrolia.dynamics.model.add_feed;

public class AddFeedSelected extends AddFeedBase {

    private boolean selected;

    public AddFeedSelected(int id, String title) {
        super(id, title);
    }

    @Override
    public int getType() {
        return 2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
