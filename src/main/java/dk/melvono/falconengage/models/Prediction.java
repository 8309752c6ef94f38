package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * All values are boxed and may be null when the response omits them. Unboxing without a null check
 * throws.
 */
public class Prediction implements Serializable {

    private static final long serialVersionUID = 1L;
    @Expose
    private String language;
    /**
     * Kept as a Double, so fractional sentiment values are preserved.
     */
    @Expose
    private Double sentiment;
    @Expose
    private Integer userPriorityLevel;
    /**
     * The user-prefixed fields are stored separately from their unprefixed counterparts. Setting
     * one never changes the other.
     */
    @Expose
    private Integer userSpam;
    @Expose
    private Double userSentiment;
    @Expose
    private String userLanguage;
    @Expose
    private Integer priorityLevel;
    @Expose
    private Integer spam;
    /**
     * Numeric reason codes are stored as received. Nothing in this class interprets them.
     */
    @Expose
    private Integer priorityReason;
    @Expose
    private Integer spamReason;

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the sentiment
     */
    public Double getSentiment() {
        return sentiment;
    }

    /**
     * @param sentiment the sentiment to set
     */
    public void setSentiment(Double sentiment) {
        this.sentiment = sentiment;
    }

    /**
     * @return the userPriorityLevel
     */
    public Integer getUserPriorityLevel() {
        return userPriorityLevel;
    }

    /**
     * @param userPriorityLevel the userPriorityLevel to set
     */
    public void setUserPriorityLevel(Integer userPriorityLevel) {
        this.userPriorityLevel = userPriorityLevel;
    }

    /**
     * @return the userSpam
     */
    public Integer getUserSpam() {
        return userSpam;
    }

    /**
     * @param userSpam the userSpam to set
     */
    public void setUserSpam(Integer userSpam) {
        this.userSpam = userSpam;
    }

    /**
     * @return the userSentiment
     */
    public Double getUserSentiment() {
        return userSentiment;
    }

    /**
     * @param userSentiment the userSentiment to set
     */
    public void setUserSentiment(double userSentiment) {
        this.userSentiment = userSentiment;
    }

    /**
     * @return the userLanguage
     */
    public String getUserLanguage() {
        return userLanguage;
    }

    /**
     * @param userLanguage the userLanguage to set
     */
    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    /**
     * @return the priorityLevel
     */
    public Integer getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * @param priorityLevel the priorityLevel to set
     */
    public void setPriorityLevel(Integer priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * @return the spam
     */
    public Integer getSpam() {
        return spam;
    }

    /**
     * @param spam the spam to set
     */
    public void setSpam(Integer spam) {
        this.spam = spam;
    }

    /**
     * @return the priorityReason
     */
    public Integer getPriorityReason() {
        return priorityReason;
    }

    /**
     * @param priorityReason the priorityReason to set
     */
    public void setPriorityReason(Integer priorityReason) {
        this.priorityReason = priorityReason;
    }

    public Integer getSpamReason() {
        return spamReason;
    }

    public void setSpamReason(Integer spamReason) {
        this.spamReason = spamReason;
    }
}
