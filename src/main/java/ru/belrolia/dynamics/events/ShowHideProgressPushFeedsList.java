/*
 * ShowHideEvent subclass whose flag comes straight from its constructor.
 */
package ru.belrolia.dynamics.events;

public class ShowHideProgressPushFeedsList extends ShowHideEvent {

    public ShowHideProgressPushFeedsList(boolean show) {
        super(show);
    }
}
