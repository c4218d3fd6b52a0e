/*
 * ResultEvent subclass with no added fields, carrying only state and error message.
 */
package ru.belrolia.dynamics.events;

public class SendAddUserFeedResult extends ResultEvent {
}
