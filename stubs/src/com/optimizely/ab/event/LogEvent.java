/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): an event to send, as an HTTP
 * request (method, endpoint, query parameters, JSON body).
 */
package com.optimizely.ab.event;

import java.util.Map;

public class LogEvent {

    public enum RequestMethod {
        GET,
        POST
    }

    private final RequestMethod requestMethod;
    private final String endpointUrl;
    private final Map<String, String> requestParams;
    private final String body;

    public LogEvent(RequestMethod requestMethod, String endpointUrl, Map<String, String> requestParams, String body) {
        this.requestMethod = requestMethod;
        this.endpointUrl = endpointUrl;
        this.requestParams = requestParams;
        this.body = body;
    }

    public RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    public String getEndpointUrl() {
        return this.endpointUrl;
    }

    public Map<String, String> getRequestParams() {
        return this.requestParams;
    }

    public String getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return "LogEvent{" + this.requestMethod + " " + this.endpointUrl + " params=" + this.requestParams + " body=" + this.body + "}";
    }
}
