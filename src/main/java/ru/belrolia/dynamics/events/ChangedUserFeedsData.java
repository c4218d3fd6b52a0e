/*
 * ResultEvent subclass whose only data is the inherited state and error message.
 */
package ru.belrolia.dynamics.events;

public class ChangedUserFeedsData extends ResultEvent {
}
