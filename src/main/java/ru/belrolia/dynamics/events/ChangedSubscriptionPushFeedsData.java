/*
 * Result event with no fields beyond ResultEvent's state and error message.
 */
package ru.belrolia.dynamics.events;

public class ChangedSubscriptionPushFeedsData extends ResultEvent {
}
