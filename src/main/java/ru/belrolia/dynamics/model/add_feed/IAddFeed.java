/*
 * Add-feed list item: an id plus an int type code.
 */
package ru.belrolia.dynamics.model.add_feed;

public interface IAddFeed {

    int getId();

    int getType();
}
