/*
 * Reads the error, response, status and version fields of a reply; with no setters or constructor,
 * values arrive only by reflection such as Gson's.
 */
package dk.melvono.falconengage.network.event;

import com.google.gson.annotations.Expose;

public class LogoutUserEvent
{
    @Expose
    private String error;
    @Expose
    private Object response;
    @Expose
    private String status;
    @Expose
    private String version;

    public String getError() {
        return error;
    }

    public String getVersion() {
        return version;
    }

    public Object getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }
}
