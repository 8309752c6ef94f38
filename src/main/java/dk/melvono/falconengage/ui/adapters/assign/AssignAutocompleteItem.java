/*
 * Holds one autocomplete entry for assignment: a user, a typed email address, or text that is not
 * a valid email, told apart by itemType. The constructor decides which fields are set, and equals
 * compares only the field that identifies that kind.
 */
package dk.melvono.falconengage.ui.adapters.assign;

import java.io.Serializable;

public class AssignAutocompleteItem {

    public enum AssignAutocompleteItemType implements Serializable {
        EMAIL,
        USER,
        MALFORMED
    }

    private AssignAutocompleteItemType itemType;

    private String id;
    private String name;
    private String profilePicture;
    private String fbId;
    private String email;
    private String text;

    public AssignAutocompleteItem(String id, String name, String profilePicture, String fbId, String email) {
        itemType = AssignAutocompleteItemType.USER;
        this.id = id;
        this.name = name;
        this.profilePicture = profilePicture;
        this.fbId = fbId;
        this.email = email;
    }

    /**
     * Builds a non-user entry. With isEmail true the string goes to email as EMAIL, otherwise to
     * text as MALFORMED; id, name and the profile fields stay null.
     */
    public AssignAutocompleteItem(String email, boolean isEmail) {
        if(isEmail) {
            itemType = AssignAutocompleteItemType.EMAIL;
            this.email = email;
        } else {
            itemType = AssignAutocompleteItemType.MALFORMED;
            this.text = email;
        }
    }

    public AssignAutocompleteItemType getItemType() {
        return itemType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getFbId() {
        return fbId;
    }

    public String getEmail() {
        return email;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        // Branches on the argument's type and compares one key: email for EMAIL, id for USER, text
        // for MALFORMED. For example, two USER items with id '7' are equal even if their names
        // differ.
        if (obj instanceof AssignAutocompleteItem) {
            AssignAutocompleteItem autocompleteItem = (AssignAutocompleteItem) obj;
            if(autocompleteItem.getItemType() == AssignAutocompleteItemType.EMAIL) {
                return autocompleteItem.getEmail().equals(this.getEmail());
            } else if(autocompleteItem.getItemType() == AssignAutocompleteItemType.USER) {
                return autocompleteItem.getId().equals(this.getId());
            } else if(autocompleteItem.getItemType() == AssignAutocompleteItemType.MALFORMED) {
                return autocompleteItem.getText().equals(this.getText());
            }
        }
        return false;
    }
}
