/*
 * Payload-free event; its class alone tells receivers what happened.
 */
package ru.belrolia.dynamics.events;

public class CloseAddUserFeedActivity extends BaseEvent {
}
