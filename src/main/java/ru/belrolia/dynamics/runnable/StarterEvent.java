/*
 * Runnable that posts its event on each run, the same instance every time.
 */
package ru.belrolia.dynamics.runnable;

import ru.belrolia.dynamics.events.BaseEvent;

public class StarterEvent implements Runnable {

    private final BaseEvent event;

    public StarterEvent(BaseEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        event.post();
    }
}
