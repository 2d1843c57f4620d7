/*
 * Holds one extractor's settings in public mutable fields with no checks and no defaults beyond
 * Java's.
 */
package com.pelnotra.abb.model;

/**
 * One way of finding a stream, tried in the config's order: "api" asks the info URL, "record"
 * polls the recording service, any other name loads the page at urlFormat (with the video id) in
 * WebViewDownloader. direct asks the info URL for the file itself rather than a redirect.
 */
public class Extractor {
    public String name;
    public boolean direct;
    public String urlFormat;
}
