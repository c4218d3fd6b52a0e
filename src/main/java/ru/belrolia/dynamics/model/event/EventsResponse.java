/*
 * Serializable wrapper for a list of Event; the list is null until setEvents.
 */
package ru.belrolia.dynamics.model.event;

import java.io.Serializable;
import java.util.List;

public class EventsResponse implements Serializable {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
