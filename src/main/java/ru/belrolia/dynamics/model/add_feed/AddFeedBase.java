/*
 * Shared id and title for add-feed list items; both are fixed at construction, while IsVisible is
 * a public mutable flag defaulting to false.
 */
package ru.belrolia.dynamics.model.add_feed;

public abstract class AddFeedBase implements IAddFeed {

    private final int id;
    private final String title;
    public boolean IsVisible;

    public AddFeedBase(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
