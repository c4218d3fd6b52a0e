/*
 * Another ShowHideEvent subclass; it adds nothing beyond the inherited flag.
 */
package ru.belrolia.dynamics.events;

public class ShowHideProgressUserFeedsList extends ShowHideEvent {

    public ShowHideProgressUserFeedsList(boolean show) {
        super(show);
    }
}
