/*
 * Immutable event carrying a feed's int id, its sid string and whether its switch was turned on;
 * all three are fixed at construction and only read afterwards.
 */
package ru.belrolia.dynamics.events;

public class ChangedFeedAddUserFeed extends BaseEvent {

    private final int id;
    private final String sid;
    private final boolean switchedStateOn;

    public ChangedFeedAddUserFeed(int id, String sid, boolean switchedStateOn) {
        this.id = id;
        this.sid = sid;
        this.switchedStateOn = switchedStateOn;
    }

    public int getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public boolean isSwitchedStateOn() {
        return switchedStateOn;
    }
}
