package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Holds the sender fields and is extended unchanged by Recipient.
 */
public class Sender implements Serializable {

    /**
     * Changing this value makes previously serialized senders unreadable.
     */
    private static final long serialVersionUID = 1L;
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String handle;
    @Expose
    private String thumb;
    @Expose
    private String headline;

    /**
     * Primitive flags default to false when the response omits them. Unlike the boxed fields, they
     * can never be null.
     */
    @Expose
    private boolean isFromApp;
    @Expose
    private boolean isOwn;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the handle
     */
    public String getHandle() {
        return handle;
    }

    /**
     * @param handle the handle to set
     */
    public void setHandle(String handle) {
        this.handle = handle;
    }

    /**
     * @return the image
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @param thumb the image to set
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * @return the headline
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * @param headline the headline to set
     */
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Gets the flag that specifies whether the sender is application or not
     *
     * @return True/false depending on if sender is application
     */
    public boolean isFromApp() {
        return isFromApp;
    }

    /**
     * Sets the flag that specifies whether sender is application or not
     *
     * @param fromApp True/false depending on if sender is application
     */
    public void setFromApp(boolean fromApp) {
        isFromApp = fromApp;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public void setOwn(boolean own) {
        isOwn = own;
    }

    /**
     * Exposes the class's serialVersionUID constant through a static getter.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
