/*
 * Login reply holding a token and a message; both stay null until filled.
 */
package ru.belrolia.dynamics.model.terminal;

public class LoginResponse {

    private String token;
    private String message;

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
