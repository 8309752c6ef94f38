package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is optional and may be null, except type, whose getter never returns null.
 */
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String description;
    @Expose
    private String caption;
    @Expose
    private String content;
    @Expose
    private String link;
    @Expose
    private String lowRes;
    @Expose
    private String highRes;
    @Expose
    private String thumb;
    @Expose
    private Video video;
    @Expose
    private Type type;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @return the lowRes
     */
    public String getLowRes() {
        return lowRes;
    }

    /**
     * @return High resolution image url
     */
    public String getHighRes() {
        return highRes;
    }

    /**
     * @return the thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @return the video
     */
    public Video getVideo() {
        return video;
    }

    /**
     * Gets the type of this media
     *
     * @return Media type
     */
    public Type getType() {
        // Callers can switch on the type without a null check. Gson leaves unrecognized enum
        // strings as null, so those also come back as UNDEFINED.
        return type == null ? Type.UNDEFINED : type;
    }

    /**
     * Defines an enumeration of all the supported media types
     */
    public enum Type {

        /**
         * The SerializedName values are the exact strings matched in the response. A different
         * casing or spelling is not recognized.
         */
        @SerializedName("sticker")
        STICKER,
        @SerializedName("video/mp4")
        VIDEO_MP4,
        /**
         * UNDEFINED has no serialized name. It is the fallback getType returns for missing or
         * unknown values.
         */
        UNDEFINED
    }

}
