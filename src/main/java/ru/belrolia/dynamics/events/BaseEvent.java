/*
 * Base for events sent over the DroidParts bus, keyed by the concrete class's simple name. Each
 * instance tracks its own pending delayed post in runner, and post, postSticky and postDelayed on
 * that instance cancel it first. postDelayedOnce instead uses one static slot shared by every
 * event. All delayed work runs on the application's UI handler.
 */
package ru.belrolia.dynamics.events;

import org.droidparts.bus.EventBus;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.runnable.StarterEvent;

public abstract class BaseEvent {

    private StarterEvent runner;
    private static StarterEvent delayedOnceRunner;

    public void postSticky(){
        if(runner != null) {
            MyApplication.getInstance().getUiHandler().removeCallbacks(runner);
            runner = null;
        }

        // Subscribers match on the simple class name, so two event classes with the same simple
        // name in different packages share one key.
        EventBus.postEventSticky(getClass().getSimpleName(), this);
    }

    public void post(){
        if(runner != null) {
            MyApplication.getInstance().getUiHandler().removeCallbacks(runner);
            runner = null;
        }

        EventBus.postEvent(getClass().getSimpleName(), this);
    }

    public void postDelayedOnce(long delay){
        if(delayedOnceRunner != null) {
            MyApplication.getInstance().getUiHandler().removeCallbacks(delayedOnceRunner);
            delayedOnceRunner = null;
        }

        // The static slot means, for example, that if event A calls postDelayedOnce(500) and event
        // B calls it 200 ms later, A's pending post is removed and only B is delivered.
        delayedOnceRunner = new StarterEvent(this);
        MyApplication.getInstance().getUiHandler().postDelayed(delayedOnceRunner, delay);
    }

    public void postDelayed(long delay){
        if(runner != null) {
            MyApplication.getInstance().getUiHandler().removeCallbacks(runner);
            runner = null;
        }

        runner = new StarterEvent(this);
        MyApplication.getInstance().getUiHandler().postDelayed(runner, delay);
    }
}
