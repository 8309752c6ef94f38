package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding
 * or removing members changes it, and copies serialized earlier can then no longer be read.
 */
public class Youtube implements Serializable {
	@Expose
	private String title;
	@Expose
	private String category;
	@Expose
	private Integer favoriteCount;
	@Expose
	private Integer viewCount;
	@Expose
	private Integer numDislikes;
	@Expose
	private Integer numRaters;
	/**
	 * The counts are Integer and this rating is Double. Any of them is null when its key is
	 * missing, and unboxing a null one throws NullPointerException.
	 */
	@Expose
	private Double avgRating;
	@Expose
	private String pageId;
	@Expose
	private String restrictedCountry;
	/**
	 * Held as a single String, not a list. Splitting it is up to the caller.
	 */
	@Expose
	private String keywords;
	@Expose
	private String uploadedBy;

	/**
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *                The title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return The category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *                The category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return The favoriteCount
	 */
	public Integer getFavoriteCount() {
		return favoriteCount;
	}

	/**
	 * @param favoriteCount
	 *                The favoriteCount
	 */
	public void setFavoriteCount(Integer favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	/**
	 * @return The viewCount
	 */
	public Integer getViewCount() {
		return viewCount;
	}

	/**
	 * @param viewCount
	 *                The viewCount
	 */
	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * @return The numDislikes
	 */
	public Integer getNumDislikes() {
		return numDislikes;
	}

	/**
	 * @param numDislikes
	 *                The numDislikes
	 */
	public void setNumDislikes(Integer numDislikes) {
		this.numDislikes = numDislikes;
	}

	/**
	 * @return The numRaters
	 */
	public Integer getNumRaters() {
		return numRaters;
	}

	/**
	 * @param numRaters
	 *                The numRaters
	 */
	public void setNumRaters(Integer numRaters) {
		this.numRaters = numRaters;
	}

	/**
	 * @return The avgRating
	 */
	public Double getAvgRating() {
		return avgRating;
	}

	/**
	 * @param avgRating
	 *                The avgRating
	 */
	public void setAvgRating(Double avgRating) {
		this.avgRating = avgRating;
	}

	/**
	 * @return The pageId
	 */
	public String getPageId() {
		return pageId;
	}

	/**
	 * @param pageId
	 *                The pageId
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * @return The restrictedCountry
	 */
	public String getRestrictedCountry() {
		return restrictedCountry;
	}

	/**
	 * @param restrictedCountry
	 *                The restrictedCountry
	 */
	public void setRestrictedCountry(String restrictedCountry) {
		this.restrictedCountry = restrictedCountry;
	}

	/**
	 * @return The keywords
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * @param keywords
	 *                The keywords
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @return The uploadedBy
	 */
	public String getUploadedBy() {
		return uploadedBy;
	}

	/**
	 * @param uploadedBy
	 *                The uploadedBy
	 */
	public void setUploadedBy(String uploadedBy) {
		this.uploadedBy = uploadedBy;
	}
}
