/*
 * Base checked exception for the app, carrying a message and an optional cause.
 */
package com.pelnotra.abb.exceptions;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
