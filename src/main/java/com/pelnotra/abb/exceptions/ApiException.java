/*
 * Checked exception for failed API calls, a subtype of AppException with an optional cause.
 */
package com.pelnotra.abb.exceptions;

public class ApiException extends AppException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
