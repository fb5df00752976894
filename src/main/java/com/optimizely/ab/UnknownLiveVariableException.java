package com.optimizely.ab;

/**
 * Exception thrown when a live variable is not found.
 */
public class UnknownLiveVariableException extends OptimizelyRuntimeException {

    /**
     * Unchecked, like OptimizelyRuntimeException, so callers need not declare it.
     */
    public UnknownLiveVariableException(String message) {
        super(message);
    }

    public UnknownLiveVariableException(String message, Throwable cause) {
        super(message, cause);
    }

}
