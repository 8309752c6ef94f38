/*
 * Gathers an inbox item's text, per-network parts, metadata, media and nested replies, and adds a
 * local undo snapshot. saveState copies the current state into a SavedState, and restoreSavedState
 * hands the item to that snapshot to write itself back. clearSavedState drops the snapshot, and an
 * item holds at most one at a time.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * A post, comment, reply or direct message of the engage inbox, as the server sends it. Everything
 * it holds is Serializable, because items travel in Intents and Bundles.
 */
public class EngageItem implements Serializable {

    /**
     * Items are Java-serialized when passed around, and reading them back requires this value to
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private String id;
    @Expose
    private String channelId;
    @Expose
    private String networkId;
    @Expose
    private String message;
    @Expose
    private String link;
    @Expose
    private Falcon falcon;
    @Expose
    private Meta meta;
    @Expose
    private Sender sender;
    @Expose
    private Prediction prediction;
    @Expose
    private Facebook facebook;
    @Expose
    private Twitter twitter;
    @Expose
    private Instagram instagram;
    @Expose
    private Youtube youtube;
    /**
     * The server sends either one media object or an array of them; Network's Gson reads both.
     */
    @Expose
    private Media[] media;
    /**
     * Replies are items too, so a thread nests as deep as the server sends it, and each reply can
     * hold its own snapshot.
     */
    @Expose
    private List<EngageItem> replies;

    /**
     * Local undo state, never sent or parsed.
     */
    private SavedState savedState;

    /**
     * The item's own id, which is the platform id of its falcon data when the answer has no
     * top-level id.
     */
    public String getId() {
        // A non-null id always wins. With id null and falcon present, falcon's id is returned;
        // with both null, null is returned.
        return id == null && falcon != null ? falcon.getId() : id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public Falcon getFalcon() {
        return falcon;
    }

    public Meta getMeta() {
        return meta;
    }

    public Sender getSender() {
        return sender;
    }

    public Prediction getPrediction() {
        return prediction;
    }

    public void setPrediction(Prediction prediction) {
        this.prediction = prediction;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void setFacebook(Facebook facebook) {
        this.facebook = facebook;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public void setTwitter(Twitter twitter) {
        this.twitter = twitter;
    }

    public Instagram getInstagram() {
        return instagram;
    }

    public void setInstagram(Instagram instagram) {
        this.instagram = instagram;
    }

    public Youtube getYoutube() {
        return youtube;
    }

    public void setYoutube(Youtube youtube) {
        this.youtube = youtube;
    }

    public Media[] getMedia() {
        // Returns the array itself, which is null when the answer had no media.
        return media;
    }

    public List<EngageItem> getReplies() {
        return replies;
    }

    public void setReplies(List<EngageItem> replies) {
        this.replies = replies;
    }

    /**
     * Keeps the current read, network, moderator and assignee state so an undo can bring it back.
     */
    public void saveState() {
        // Each call replaces the earlier snapshot, so only the latest save can be restored.
        savedState = SavedState.from(this);
    }

    /**
     * Writes the saved state back onto this item. Returns null when nothing was saved or nothing
     * differs, otherwise the change events of the restore.
     */
    public List<OnEngageItemStateChangeEvent> restoreSavedState() {
        // This method does not clear savedState itself; clearSavedState does.
        return savedState == null ? null : savedState.restore(this);
    }

    public void clearSavedState() {
        // Afterwards restoreSavedState returns null until saveState runs again.
        savedState = null;
    }
}
