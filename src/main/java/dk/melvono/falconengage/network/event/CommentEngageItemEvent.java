/*
 * Mutable event filled through its setters after construction, so a subscriber sees null for any
 * field that was never set; none of its fields carries @Expose.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.models.EngageItem;

/**
 * A comment or reply was posted: the created comment, the id of the item it was posted on and the
 * id of its parent comment (null for a comment).
 */
public class CommentEngageItemEvent {

    private EngageItem comment;
    private String postId;
    private String parentId;

    public EngageItem getComment() {
        return comment;
    }

    public void setComment(EngageItem comment) {
        this.comment = comment;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
