/*
 * ShowHideEvent posted by QueryAddUserFeedTextWatcher, true when the query has non-blank text.
 */
package ru.belrolia.dynamics.events;

public class ShowHideSendButtonAddUserFeed extends ShowHideEvent {

    public ShowHideSendButtonAddUserFeed(boolean show) {
        super(show);
    }
}
