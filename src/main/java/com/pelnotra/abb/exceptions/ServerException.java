/*
 * ApiException subtype that is built from a message alone, with no cause.
 */
package com.pelnotra.abb.exceptions;

public class ServerException extends ApiException {
    public ServerException(String message) {
        super(message);
    }
}
