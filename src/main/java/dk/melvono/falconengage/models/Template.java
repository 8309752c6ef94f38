/*
 * Serializable Gson model with getters only and no setters, so its three strings come only from
 * deserialization; each field carries @Expose, so a Gson that keeps only exposed fields still
 * fills them.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A reply template: name is its title, text the body put into the reply.
 */
public class Template implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String text;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
