/*
 * Adds nothing to ResultEvent; receivers read its state and error message.
 */
package ru.belrolia.dynamics.events;

public class ChangedToken extends ResultEvent {
}
