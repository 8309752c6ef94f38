/*
 * Read-only Gson model for a tweet link, filled only by deserialization; both fields carry
 * @Expose, so a Gson limited to exposed fields still reads them.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A link in a tweet: displayURL is the short text shown, url the address opened.
 */
public class UrlEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String displayURL;
    @Expose
    private String url;

    public String getDisplayURL() {
        return displayURL;
    }

    public String getUrl() {
        return url;
    }
}
