/*
 * Serializable wrapper for a list of Feed, null until setFeeds; Feed is itself Serializable
 * through IFeed.
 */
package ru.belrolia.dynamics.model.feed;

import java.io.Serializable;
import java.util.List;

public class FeedResponse implements Serializable {

    private List<Feed> feeds;

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }
}
