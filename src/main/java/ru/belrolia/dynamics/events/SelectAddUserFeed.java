/*
 * Event carrying a single int id, fixed at construction.
 */
package ru.belrolia.dynamics.events;

public class SelectAddUserFeed extends BaseEvent {

    private final int id;

    public SelectAddUserFeed(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
