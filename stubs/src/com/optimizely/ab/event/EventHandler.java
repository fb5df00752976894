/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): receives the events the
 * client reports (activations and tracked events) and sends them on.
 */
package com.optimizely.ab.event;

public interface EventHandler {

    /**
     * Declares no exception, unlike the real client's dispatchEvent, which throws Exception.
     */
    void dispatchEvent(LogEvent logEvent);
}
