/*
 * Event carrying one title string, fixed when the event is constructed.
 */
package ru.belrolia.dynamics.events;

public class UpdateTitleTabActivity extends BaseEvent {

    private final String title;

    public UpdateTitleTabActivity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
