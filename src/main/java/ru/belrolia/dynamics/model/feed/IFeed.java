/*
 * Serializable feed-list row; getListType gives 0 for Feed and 1 for FeedHeader.
 */
package ru.belrolia.dynamics.model.feed;

import java.io.Serializable;

public interface IFeed extends Serializable {

    int getListType();
}
