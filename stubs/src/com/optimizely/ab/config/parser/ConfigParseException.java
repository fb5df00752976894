/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): thrown when the datafile
 * cannot be read.
 */
package com.optimizely.ab.config.parser;

public class ConfigParseException extends Exception {

    public ConfigParseException(String message) {
        super(message);
    }

    public ConfigParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
