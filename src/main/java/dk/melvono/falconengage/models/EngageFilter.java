/*
 * Holds every criterion of a feed's search: a sort field and direction, three boolean restrictions
 * and eleven string lists. Six lists (networks, channels, types, contentType, tags, notKeywords)
 * have only getters and are changed in place. The other five also have setters that replace the
 * list outright. Being Serializable, a filter can be copied through Java serialization as well as
 * sent as JSON.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feed: the search the feed runs. Its field names are the keys of the search body. Every list
 * starts empty and the sort starts at newest first, as the feed's Newest tab sorts, so filters
 * built in code or parsed without some keys can be compared and read.
 */
public class EngageFilter implements Serializable {

    /**
     * Saved Java-serialized filters can only be read back while this value stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id has a setter but no getter here; Gson still reads and writes it like the other exposed
     * fields.
     */
    @Expose
    private String id;
    @Expose
    private String name;
    /**
     * Gson builds the object through the implicit no-argument constructor. A key missing from the
     * JSON therefore keeps this default, while an explicit JSON null replaces it with null.
     */
    @Expose
    private String sortField = "meta.modifiedDate";
    @Expose
    private String sortDirection = "desc";
    @Expose
    private boolean onlySpam;
    @Expose
    private boolean onlyPriority;
    @Expose
    private boolean withoutUnpublished;
    @Expose
    private ArrayList<String> networks = new ArrayList<>();
    @Expose
    private ArrayList<String> channels = new ArrayList<>();
    @Expose
    private ArrayList<String> types = new ArrayList<>();
    @Expose
    private ArrayList<String> contentType = new ArrayList<>();
    @Expose
    private ArrayList<String> assigneeId = new ArrayList<>();
    @Expose
    private ArrayList<String> status = new ArrayList<>();
    @Expose
    private ArrayList<String> states = new ArrayList<>();
    @Expose
    private ArrayList<String> sentiments = new ArrayList<>();
    @Expose
    private ArrayList<String> tags = new ArrayList<>();
    @Expose
    private ArrayList<String> keywords = new ArrayList<>();
    @Expose
    private ArrayList<String> notKeywords = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public boolean isOnlySpam() {
        return onlySpam;
    }

    public void setOnlySpam(boolean onlySpam) {
        this.onlySpam = onlySpam;
    }

    public boolean isOnlyPriority() {
        return onlyPriority;
    }

    public void setOnlyPriority(boolean onlyPriority) {
        this.onlyPriority = onlyPriority;
    }

    /**
     * withoutUnpublished has no setter, so it changes only through parsing or deserialization.
     */
    public boolean isWithoutUnpublished() {
        return withoutUnpublished;
    }

    /**
     * Returns the live list, so adding to it changes this filter's search.
     */
    public ArrayList<String> getNetworks() {
        return networks;
    }

    public ArrayList<String> getChannels() {
        return channels;
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public ArrayList<String> getContentType() {
        return contentType;
    }

    public ArrayList<String> getAssigneeId() {
        return assigneeId;
    }

    /**
     * After this call, a list fetched earlier from getAssigneeId no longer belongs to this filter.
     * A null passed here leaves the field null.
     */
    public void setAssigneeId(ArrayList<String> assigneeId) {
        this.assigneeId = assigneeId;
    }

    public ArrayList<String> getStatus() {
        return status;
    }

    public void setStatus(ArrayList<String> status) {
        this.status = status;
    }

    public ArrayList<String> getStates() {
        return states;
    }

    public void setStates(ArrayList<String> states) {
        this.states = states;
    }

    public ArrayList<String> getSentiments() {
        return sentiments;
    }

    public void setSentiments(ArrayList<String> sentiments) {
        this.sentiments = sentiments;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * keywords can be replaced, while notKeywords can only be edited in place through its getter.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public ArrayList<String> getNotKeywords() {
        return notKeywords;
    }
}
