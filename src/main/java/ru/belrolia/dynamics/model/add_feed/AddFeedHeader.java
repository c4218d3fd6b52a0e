/*
 * Add-feed item with type 1 and no state beyond id and title.
 */
package ru.belrolia.dynamics.model.add_feed;

public class AddFeedHeader extends AddFeedBase {

    public AddFeedHeader(int id, String title) {
        super(id, title);
    }

    @Override
    public int getType() {
        return 1;
    }
}
