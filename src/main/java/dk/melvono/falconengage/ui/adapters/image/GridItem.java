package dk.melvono.falconengage.ui.adapters.image;

import java.io.Serializable;

/**
 * Model for a grid item, holding the URL of an image.
 */
public class GridItem implements Serializable {

    /**
     * Set only through the constructor and never changed afterwards; it is null if null was passed
     * in.
     */
    private String imageURL;

    public GridItem(String url) {
        imageURL = url;
    }

    public String getImageURL() {
        return imageURL;
    }
}
