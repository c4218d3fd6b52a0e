package ru.belrolia.dynamics.events;

import java.util.ArrayList;

import ru.belrolia.dynamics.model.feed.IFeed;

/**
 * Receivers tell requests apart by instance, so equality stays identity.
 */
public class UpdatedPushFeedsData extends BaseEvent {

    private ArrayList<IFeed> data;

    public ArrayList<IFeed> getData() {
        return data;
    }

    public void setData(ArrayList<IFeed> data) {
        this.data = data;
    }
}
