/*
 * Event with no data; only its class distinguishes it.
 */
package ru.belrolia.dynamics.events;

public class ShowNextPopUpEvent extends BaseEvent {
}
