/*
 * Mutable state code and error message shared by result events; a new event starts at state 0 with
 * a null message, since construction sets neither.
 */
package ru.belrolia.dynamics.events;

/**
 * State: 0 none, 1 ok, 2 error.
 */
public abstract class ResultEvent extends BaseEvent {

    private int state;
    private String errorMessage;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
