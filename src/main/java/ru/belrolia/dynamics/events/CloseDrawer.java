/*
 * Payload-free event, posted by MenuHolderOnItemClickListener right after MenuSelected.
 */
package ru.belrolia.dynamics.events;

public class CloseDrawer extends BaseEvent {
}
