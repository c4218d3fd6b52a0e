/*
 * Event with no fields; only its type carries meaning.
 */
package ru.belrolia.dynamics.events;

public class DrawerMenuRemoveBubble extends BaseEvent {
}
