/*
 * Thrown by JsonParser.parse, with the underlying Gson or IO failure as its cause.
 */
package com.pelnotra.abb.core.lib.json.impl;

public class JsonParseException extends Exception {
    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
