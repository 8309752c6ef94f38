/*
 * Holds an Instagram item's tags as one string, exactly as parsed; nothing here splits it.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Instagram implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
