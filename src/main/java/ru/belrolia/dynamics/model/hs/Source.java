/*
 * Serializable endpoint holder exposing one url string, null until filled.
 */
package ru.belrolia.dynamics.model.hs;

import java.io.Serializable;

public class Source implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
