package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Two renditions of one clip, each with a URL string and a pixel size. Any Integer can be null
 * when its key is missing, and unboxing a null one throws.
 */
public class Video implements Serializable {

	/**
	 * Fixed so that earlier serialized copies stay readable.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private String lowRes;
	@Expose
	private Integer lowWidth;
	@Expose
	private Integer lowHeight;
	@Expose
	private String highRes;
	@Expose
	private Integer highWidth;
	@Expose
	private Integer highHeight;

	/**
	 * @return The lowRes
	 */
	public String getLowRes() {
		return lowRes;
	}

	/**
	 * @param lowRes
	 *                The lowRes
	 */
	public void setLowRes(String lowRes) {
		this.lowRes = lowRes;
	}

	/**
	 * @return The lowWidth
	 */
	public Integer getLowWidth() {
		return lowWidth;
	}

	/**
	 * @param lowWidth
	 *                The lowWidth
	 */
	public void setLowWidth(Integer lowWidth) {
		this.lowWidth = lowWidth;
	}

	/**
	 * @return The lowHeight
	 */
	public Integer getLowHeight() {
		return lowHeight;
	}

	/**
	 * @param lowHeight
	 *                The lowHeight
	 */
	public void setLowHeight(Integer lowHeight) {
		this.lowHeight = lowHeight;
	}

	/**
	 * @return The highRes
	 */
	public String getHighRes() {
		return highRes;
	}

	/**
	 * @param highRes
	 *                The highRes
	 */
	public void setHighRes(String highRes) {
		this.highRes = highRes;
	}

	/**
	 * @return The highWidth
	 */
	public Integer getHighWidth() {
		return highWidth;
	}

	/**
	 * @param highWidth
	 *                The highWidth
	 */
	public void setHighWidth(Integer highWidth) {
		this.highWidth = highWidth;
	}

	/**
	 * @return The highHeight
	 */
	public Integer getHighHeight() {
		return highHeight;
	}

	/**
	 * @param highHeight
	 *                The highHeight
	 */
	public void setHighHeight(Integer highHeight) {
		this.highHeight = highHeight;
	}
}
