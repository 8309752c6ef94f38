/*
 * Holds the Twitter-specific attributes of one item: reply targets, retweet details, mention,
 * favorite and root flags, a thread id and a list of URL entities. Every field carries @Expose, so
 * Gson reads and writes it even when it is set to skip fields without that annotation. The class
 * is Serializable so instances can also go through Java serialization. The getters and setters
 * read and write the fields directly, except getIsMention, which turns a missing value into false.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class Twitter implements Serializable {

	/**
	 * Kept at 1L. If the fields change in an incompatible way, objects serialized under the old
	 * form fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The flags use Boolean wrappers, not boolean. A key missing from the JSON then stays null and
	 * can be told apart from an explicit false.
	 */
	@Expose
	private Boolean retweetedByMe;
	@Expose
	private Boolean favorited;
	@Expose
	private Boolean retweet;
	@Expose
	private Boolean isMention;
	@Expose
	private String inReplyUserId;
	@Expose
	private String inReplyStatusId;
	@Expose
	private String inReplyScreenName;
	@Expose
	private Boolean retweetedByMeInFalcon;
	@Expose
	private String retweeterUserId;
	@Expose
	private String retweetCreatedDate;
	@Expose
	private String retweetStatusId;
	@Expose
	private String retweetUserHandle;
	@Expose
	private String retweetUserId;
	@Expose
	private String retweetUserName;
	@Expose
	private String retweetUserThumb;
	@Expose
	private Boolean isRoot;
	@Expose
	private String threadId;
	/**
	 * Null when the JSON has no such array.
	 */
	@Expose
	private ArrayList<UrlEntity> urlEntities;

	/**
	 * @return The retweetedByMe
	 */
	public Boolean getRetweetedByMe() {
		return retweetedByMe;
	}

	/**
	 * @param retweetedByMe
	 *                The retweetedByMe
	 */
	public void setRetweetedByMe(Boolean retweetedByMe) {
		this.retweetedByMe = retweetedByMe;
	}

	/**
	 * @return The favorited
	 */
	public Boolean getFavorited() {
		return favorited;
	}

	/**
	 * @param favorited
	 *                The favorited
	 */
	public void setFavorited(Boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * @return The retweet
	 */
	public Boolean getRetweet() {
		return retweet;
	}

	/**
	 * @param retweet
	 *                The retweet
	 */
	public void setRetweet(Boolean retweet) {
		this.retweet = retweet;
	}

	/**
	 * @return The isMention
	 */
	public Boolean getIsMention() {
		// A missing value becomes false. For example, JSON without isMention leaves the field
		// null, and this returns false. The ternary's type is boolean, so a non-null field is
		// unboxed and then boxed again on return.
		return (isMention == null) ? false : isMention;
	}

	/**
	 * @param isMention
	 *                The isMention
	 */
	public void setIsMention(Boolean isMention) {
		this.isMention = isMention;
	}

	public String getInReplyUserId() {
		return inReplyUserId;
	}

	public void setInReplyUserId(String inReplyUserId) {
		this.inReplyUserId = inReplyUserId;
	}

	public String getInReplyStatusId() {
		return inReplyStatusId;
	}

	public void setInReplyStatusId(String inReplyStatusId) {
		this.inReplyStatusId = inReplyStatusId;
	}

	public String getInReplyScreenName() {
		return inReplyScreenName;
	}

	public void setInReplyScreenName(String inReplyScreenName) {
		this.inReplyScreenName = inReplyScreenName;
	}

	public Boolean getRetweetedByMeInFalcon() {
		return retweetedByMeInFalcon;
	}

	public void setRetweetedByMeInFalcon(Boolean retweetedByMeInFalcon) {
		this.retweetedByMeInFalcon = retweetedByMeInFalcon;
	}

	public String getRetweeterUserId() {
		return retweeterUserId;
	}

	public void setRetweeterUserId(String retweeterUserId) {
		this.retweeterUserId = retweeterUserId;
	}

	public String getRetweetCreatedDate() {
		return retweetCreatedDate;
	}

	public void setRetweetCreatedDate(String retweetCreatedDate) {
		this.retweetCreatedDate = retweetCreatedDate;
	}

	public String getRetweetStatusId() {
		return retweetStatusId;
	}

	public void setRetweetStatusId(String retweetStatusId) {
		this.retweetStatusId = retweetStatusId;
	}

	public String getRetweetUserHandle() {
		return retweetUserHandle;
	}

	public void setRetweetUserHandle(String retweetUserHandle) {
		this.retweetUserHandle = retweetUserHandle;
	}

	public String getRetweetUserId() {
		return retweetUserId;
	}

	public void setRetweetUserId(String retweetUserId) {
		this.retweetUserId = retweetUserId;
	}

	public String getRetweetUserName() {
		return retweetUserName;
	}

	public void setRetweetUserName(String retweetUserName) {
		this.retweetUserName = retweetUserName;
	}

	public String getRetweetUserThumb() {
		return retweetUserThumb;
	}

	public void setRetweetUserThumb(String retweetUserThumb) {
		this.retweetUserThumb = retweetUserThumb;
	}

	/**
	 * Unlike getIsMention, this returns null when the value is unset. A caller that unboxes it to
	 * boolean without a null check throws NullPointerException.
	 */
	public Boolean getIsRoot() {
		return isRoot;
	}

	public void setIsRoot(Boolean isRoot) {
		this.isRoot = isRoot;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes show up in this
	 * object.
	 */
	public ArrayList<UrlEntity> getUrlEntities() {
		return urlEntities;
	}

	public void setUrlEntities(ArrayList<UrlEntity> urlEntities) {
		// Stores the caller's list reference as given.
		this.urlEntities = urlEntities;
	}
}
