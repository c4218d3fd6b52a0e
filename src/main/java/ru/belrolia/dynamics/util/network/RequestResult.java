/*
 * Plain holder for a response body, status code, message and Last-Modified value.
 */
package ru.belrolia.dynamics.util.network;

public class RequestResult {
    public String result;
    public int responseCode;
    public String message;
    public String lastModified;
}
