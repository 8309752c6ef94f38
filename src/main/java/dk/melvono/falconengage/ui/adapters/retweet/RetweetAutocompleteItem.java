/*
 * Serializable value holding three strings that are set once in the constructor and never changed,
 * since there are no setters.
 */
package dk.melvono.falconengage.ui.adapters.retweet;

import java.io.Serializable;

/**
 * A channel to retweet or quote on: its id, name and profile image URL. Typed text that matches
 * no channel becomes an item with id "-1".
 */
public class RetweetAutocompleteItem implements Serializable {
    private String id;
    private String name;
    private String avatar;

    public RetweetAutocompleteItem(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The token text that TokenCompleteTextView puts in the field for this item.
     */
    @Override
    public String toString() {
        // Returns the name alone, so two items with the same name look the same in the field; only
        // the id tells them apart.
        return name;
    }
}
