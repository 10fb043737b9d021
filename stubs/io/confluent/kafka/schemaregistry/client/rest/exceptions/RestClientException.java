/*
 * Stand-in for the Schema Registry client's RestClientException, which no registry here serves:
 * an error answer of the registry.
 */
package io.confluent.kafka.schemaregistry.client.rest.exceptions;

/**
 * The registry answered with an error.
 */
public class RestClientException extends Exception {

    private final int status;
    private final int errorCode;

    /**
     * @param message the message of the registry's error body.
     * @param status the HTTP status.
     * @param errorCode the error code of the registry's error body.
     */
    public RestClientException(final String message, final int status, final int errorCode) {
        super(message + "; error code: " + errorCode);
        this.status = status;
        this.errorCode = errorCode;
    }

    /** @return the HTTP status. */
    public int getStatus() {
        return status;
    }

    /** @return the error code of the registry's error body. */
    public int getErrorCode() {
        return errorCode;
    }
}
