/*
 * Gson model of an error body with network, message and requestId; in ApiConsumer only the message
 * is read, for error tracking.
 */
package dk.melvono.falconengage.network.service;

import com.google.gson.annotations.Expose;

public class ApiError {

    @Expose
    private String network;
    @Expose
    private String message;
    @Expose
    private String requestId;

    public String getNetwork() {
        return network;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }
}
