/*
 * Checked AppException subtype that is built from a message only.
 */
package com.pelnotra.abb.exceptions;

public class ParseException extends AppException {
    public ParseException(String message) {
        super(message);
    }
}
