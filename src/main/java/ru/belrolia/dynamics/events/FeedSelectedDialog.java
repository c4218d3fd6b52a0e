/*
 * Event carrying one Feed, set at construction and returned unchanged by getFeed.
 */
package ru.belrolia.dynamics.events;

import ru.belrolia.dynamics.model.feed.Feed;

public class FeedSelectedDialog extends BaseEvent {

    private final Feed feed;

    public FeedSelectedDialog(Feed feed) {
        this.feed = feed;
    }

    public Feed getFeed() {
        return feed;
    }
}
