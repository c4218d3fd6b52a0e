/*
 * Header row of a feed list: a fixed title and list type 1, against 0 for Feed.
 */
package ru.belrolia.dynamics.model.feed;

public class FeedHeader implements IFeed {

    private final String title;

    public FeedHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getListType() {
        return 1;
    }
}
