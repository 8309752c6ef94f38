/*
 * Keeps an item's content type, its dates as strings and its counters as boxed Integers, so a
 * missing count stays distinct from zero. The three comment counters and likeCount have setters.
 * shareCount, the dates and contentType are only read.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Content type, ISO-8601 dates and counters of an item. The counters are null when the answer
 * omits them, except likeCount, which starts at 0 because its callers add to it.
 */
public class Meta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String contentType;
    @Expose
    private String createdDate;
    @Expose
    private String modifiedDate;
    @Expose
    private String latestMessageDateFromCustomer;
    @Expose
    private Integer commentCount;
    @Expose
    private Integer importantCommentsCount;
    @Expose
    private Integer spamCommentsCount;
    /**
     * Gson builds Meta through the implicit no-argument constructor. A missing likeCount key
     * therefore keeps 0, while a JSON null still makes it null.
     */
    @Expose
    private Integer likeCount = 0;
    @Expose
    private Integer shareCount;

    public String getContentType() {
        return contentType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getLatestMessageDateFromCustomer() {
        return latestMessageDateFromCustomer;
    }

    /**
     * Unboxing a null counter throws NullPointerException, so a caller must check for null first,
     * e.g. before adding one to commentCount.
     */
    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getImportantCommentsCount() {
        return importantCommentsCount;
    }

    public void setImportantCommentsCount(Integer importantCommentsCount) {
        this.importantCommentsCount = importantCommentsCount;
    }

    public Integer getSpamCommentsCount() {
        return spamCommentsCount;
    }

    public void setSpamCommentsCount(Integer spamCommentsCount) {
        this.spamCommentsCount = spamCommentsCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    /**
     * A null passed here replaces the 0 start value with null.
     */
    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }
}
