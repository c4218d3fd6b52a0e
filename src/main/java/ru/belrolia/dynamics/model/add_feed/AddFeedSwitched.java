/*
 * Add-feed item of type 3 holding a switch state, false at start, and an extra string id, null
 * until set; both change only through their setters.
 */
package ru.belrolia.dynamics.model.add_feed;

public class AddFeedSwitched extends AddFeedBase {

    private boolean switchedOn;
    private String additionalId;

    public AddFeedSwitched(int id, String title) {
        super(id, title);
    }

    @Override
    public int getType() {
        return 3;
    }

    public boolean isSwitchedOn() {
        return switchedOn;
    }

    public void setSwitchedOn(boolean switchedOn) {
        this.switchedOn = switchedOn;
    }

    public String getAdditionalId() {
        return additionalId;
    }

    public void setAdditionalId(String additionalId) {
        this.additionalId = additionalId;
    }
}
