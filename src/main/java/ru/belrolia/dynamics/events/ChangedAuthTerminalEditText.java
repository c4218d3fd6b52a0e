/*
 * Payload-free event that AuthTerminalTextWatcher posts after every edit of its field.
 */
package ru.belrolia.dynamics.events;

public class ChangedAuthTerminalEditText extends BaseEvent {
}
