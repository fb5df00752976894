/*
 * Sends Optimizely event-tracking requests over HTTP without blocking the caller. dispatchEvent
 * only posts a job to the given RunnableQueue, and the job builds and executes the request
 * synchronously on that queue's thread with one shared OkHttpClient. GET events carry their
 * parameters as query parameters and POST events send their body as JSON; the response code is
 * logged and the response body closed. Any exception, including IO failures, stops at the job's
 * catch and is printed, so a failed event is dropped rather than retried.
 */
package com.dravizo.controller.service.abtesting;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.utils.queue.RunnableQueue;
import com.optimizely.ab.event.EventHandler;
import com.optimizely.ab.event.LogEvent;
import com.optimizely.ab.event.LogEvent.RequestMethod;

import java.io.IOException;
import java.util.Map;

public class OptimizelyEventHandler implements EventHandler {

    private final RunnableQueue executionQueue;
    /**
     * One client is reused for all events so connections can be pooled.
     */
    private final OkHttpClient okHttpClient;

    public OptimizelyEventHandler(RunnableQueue executionQueue) {
        this.executionQueue = executionQueue;
        okHttpClient = new OkHttpClient();
    }

    @Override
    public void dispatchEvent(final LogEvent _logEvent) {
        executionQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchEventRun(_logEvent);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void dispatchEventRun(LogEvent event) throws IOException {
        if (event == null) {
            // if there's no event, don't dispatch anything
            return;
        }

        OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Dispatch event: " + event);
        
        // An endpoint that HttpUrl.parse cannot read makes this line throw, and the exception ends
        // up in the catch in dispatchEvent.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(event.getEndpointUrl()).newBuilder();
        
        Request req = null;
        
        if (event.getRequestMethod() == RequestMethod.GET) {
            for (Map.Entry<String, String> entry : event.getRequestParams().entrySet()) {
                // Parameters are added in map iteration order and encoded by the builder.
                httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            req = new Request.Builder()
                    .url(httpUrlBuilder.build())
                    .get()
                    .build();

            // A non-2xx code is only logged, not retried.
            Response resp = okHttpClient.newCall(req).execute();
            
            try {
                OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "GET request executed with return code: " + resp.code());
            }
            finally {
                // Closing the body frees the connection whether or not the logging threw.
                resp.body().close();
            }
        }
        else if (event.getRequestMethod() == RequestMethod.POST) {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            
            String body = event.getBody();
            
            OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "POST request body: " + body);
            
            RequestBody httpBody = RequestBody.create(mediaType, body);
            req = new Request.Builder()
                    .url(httpUrlBuilder.build())
                    .post(httpBody)
                    .build();
            
            Response resp = okHttpClient.newCall(req).execute();
            
            try {
                OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "POST request executed with return code: " + resp.code());
            }
            finally {
                resp.body().close();
            }
            
        }
        else {
            OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Dispatch event IGNORED: unknown request method");
        }
    }

}
