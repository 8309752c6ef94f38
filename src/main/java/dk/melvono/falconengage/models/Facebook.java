package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Counters and flags are boxed types, so a value absent from the response stays null instead of 0
 * or false.
 */
public class Facebook implements Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    @Expose
    private Integer reach;
    @Expose
    private Integer paidReach;
    @Expose
    private Integer talkingAbout;
    @Expose
    private String targeting;
    @Expose
    private Boolean unpublished;
    @Expose
    private Boolean amplified;
    @Expose
    private String likedBy;
    @Expose
    private String objectId;
    @Expose
    private String albumId;
    @Expose
    private String pagestoryId;
    @Expose
    private String adcampaignId;
    /**
     * Kept as the raw string from the response and never parsed here.
     */
    @Expose
    private String scheduledPublishTime;

    /**
     * @return the paidReach
     */
    public Integer getPaidReach() {
        return paidReach;
    }

    /**
     * @param paidReach the paidReach to set
     */
    public void setPaidReach(Integer paidReach) {
        this.paidReach = paidReach;
    }

    /**
     * @return the reach
     */
    public Integer getReach() {
        return reach;
    }

    /**
     * @param reach the reach to set
     */
    public void setReach(Integer reach) {
        this.reach = reach;
    }

    /**
     * @return the talkingAbout
     */
    public Integer getTalkingAbout() {
        return talkingAbout;
    }

    /**
     * @param talkingAbout the talkingAbout to set
     */
    public void setTalkingAbout(Integer talkingAbout) {
        this.talkingAbout = talkingAbout;
    }

    /**
     * @return the targeting
     */
    public String getTargeting() {
        return targeting;
    }

    /**
     * @param targeting the targeting to set
     */
    public void setTargeting(String targeting) {
        this.targeting = targeting;
    }

    /**
     * @return the unpublished
     */
    public Boolean getUnpublished() {
        // Unlike the other Boolean getters, a missing value is reported as false instead of null.
        return unpublished != null && unpublished;
    }

    /**
     * @param unpublished the unpublished to set
     */
    public void setUnpublished(Boolean unpublished) {
        this.unpublished = unpublished;
    }

    /**
     * @return the amplified
     */
    public Boolean getAmplified() {
        // This can return null. Unboxing the result directly to boolean throws when the value is
        // missing.
        return amplified;
    }

    /**
     * @param amplified the amplified to set
     */
    public void setAmplified(Boolean amplified) {
        this.amplified = amplified;
    }

    /**
     * @return the likedBy
     */
    public String getLikedBy() {
        return likedBy;
    }

    /**
     * @param likedBy the likedBy to set
     */
    public void setLikedBy(String likedBy) {
        this.likedBy = likedBy;
    }

    /**
     * @return the objectId
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * @param objectId the objectId to set
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * @return the albumId
     */
    public String getAlbumId() {
        return albumId;
    }

    /**
     * @param albumId the albumId to set
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * @return the pagestoryId
     */
    public String getPagestoryId() {
        return pagestoryId;
    }

    /**
     * @param pagestoryId the pagestoryId to set
     */
    public void setPagestoryId(String pagestoryId) {
        this.pagestoryId = pagestoryId;
    }

    /**
     * @return the adcampaignId
     */
    public String getAdcampaignId() {
        return adcampaignId;
    }

    /**
     * @param adcampaignId the adcampaignId to set
     */
    public void setAdcampaignId(String adcampaignId) {
        this.adcampaignId = adcampaignId;
    }

    /**
     * @return the scheduledPublishTime
     */
    public String getScheduledPublishTime() {
        return scheduledPublishTime;
    }

    /**
     * @param scheduledPublishTime the scheduledPublishTime to set
     */
    public void setScheduledPublishTime(String scheduledPublishTime) {
        this.scheduledPublishTime = scheduledPublishTime;
    }
}
