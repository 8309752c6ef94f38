/*
 * Holds the platform's record of an item: the ids linking it to its post and comment, its network
 * and type, and the state that moderation changes. Only network status, read status, moderator,
 * assignee and notes have setters. The ids, network, type and latest-comment fields come only from
 * parsing or deserialization.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import dk.melvono.falconengage.utils.Constants;

import java.io.Serializable;

/**
 * The platform's own data about an item: its ids, network and type, and its read, network,
 * moderator, assignee and notes state.
 */
public class Falcon implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String id;
    /**
     * Id of the top-level post; null or equal to id for a post.
     */
    @Expose
    private String contentId;
    /**
     * Id of the comment a reply belongs to; null for posts and comments.
     */
    @Expose
    private String parentId;
    @Expose
    private String network;
    @Expose
    private String type;
    /**
     * Gson maps the JSON string to the enum constant by name; a value the enum does not name
     * becomes null.
     */
    @Expose
    private Constants.NetworkStatus networkStatus;
    @Expose
    private Constants.ReadStatus readStatus;
    @Expose
    private String moderatorId;
    @Expose
    private String assigneeId;
    @Expose
    private String notes;
    /**
     * Kept as the server's string; nothing here turns it into a date.
     */
    @Expose
    private String latestCommentDate;
    @Expose
    private String latestCommentText;

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * A set parentId marks a reply. A contentId that is neither null nor the item's own id, with
     * parentId null, marks a comment.
     */
    public String getParentId() {
        return parentId;
    }

    public String getNetwork() {
        return network;
    }

    public String getType() {
        return type;
    }

    public Constants.NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(Constants.NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
    }

    public Constants.ReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Constants.ReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public String getModeratorId() {
        return moderatorId;
    }

    public void setModeratorId(String moderatorId) {
        this.moderatorId = moderatorId;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public void setAssigneeId(String assigneeId) {
        this.assigneeId = assigneeId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLatestCommentDate() {
        return latestCommentDate;
    }

    public String getLatestCommentText() {
        return latestCommentText;
    }
}
