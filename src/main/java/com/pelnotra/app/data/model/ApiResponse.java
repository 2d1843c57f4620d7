/*
 * Holds the info URL's parsed answer; type starts as an empty string rather than null.
 */
package com.pelnotra.app.data.model;

/**
 * The info URL's answer: type "download" with the file's url when the stream was found.
 */
public class ApiResponse {
    public boolean success;
    public String type = "";
    public String url;
}
