/*
 * An unchecked exception for HTTP client failures, optionally wrapping the underlying cause, such
 * as an IOException.
 */
package com.cmcm.cloud.network.exception;

/**
 * Unchecked failure of the HTTP client; the cause, when there is one, tells what went wrong.
 */
public class KClientException extends RuntimeException {
    public KClientException(String message) {
        super(message);
    }

    public KClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
