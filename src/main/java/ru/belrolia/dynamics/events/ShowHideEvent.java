/*
 * Base for events carrying one show-or-hide flag, fixed at construction.
 */
package ru.belrolia.dynamics.events;

public abstract class ShowHideEvent extends BaseEvent {

    private final boolean show;

    public ShowHideEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
