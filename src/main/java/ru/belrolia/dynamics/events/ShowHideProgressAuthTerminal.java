/*
 * ShowHideEvent subclass; the constructor only passes the flag up.
 */
package ru.belrolia.dynamics.events;

public class ShowHideProgressAuthTerminal extends ShowHideEvent {

    public ShowHideProgressAuthTerminal(boolean show) {
        super(show);
    }
}
