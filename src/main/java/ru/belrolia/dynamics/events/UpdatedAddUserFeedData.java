/*
 * Event holding a list of add-feed items; null until setData, which stores the given list itself,
 * not a copy.
 */
package ru.belrolia.dynamics.events;

import java.util.ArrayList;

import ru.belrolia.dynamics.model.add_feed.IAddFeed;

public class UpdatedAddUserFeedData extends BaseEvent {

    private ArrayList<IAddFeed> data;

    public ArrayList<IAddFeed> getData() {
        return data;
    }

    public void setData(ArrayList<IAddFeed> data) {
        this.data = data;
    }
}
