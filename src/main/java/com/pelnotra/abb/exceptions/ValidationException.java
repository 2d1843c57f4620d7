/*
 * AppException subtype that is built from a message plus a field string.
 */
package com.pelnotra.abb.exceptions;

public class ValidationException extends AppException {
    public ValidationException(String message, String field) {
        super(message);
    }
}
