/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): the base of its unchecked
 * exceptions.
 */
package com.optimizely.ab;

public class OptimizelyRuntimeException extends RuntimeException {

    public OptimizelyRuntimeException(String message) {
        super(message);
    }

    public OptimizelyRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
