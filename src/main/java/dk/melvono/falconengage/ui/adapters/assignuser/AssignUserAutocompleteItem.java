/*
 * Holds one entry of the user-and-team autocomplete, and each of the three constructors fixes its
 * kind through type.
 */
package dk.melvono.falconengage.ui.adapters.assignuser;

public class AssignUserAutocompleteItem {
    public enum Type {
        TEAM,
        USER,
        MALFORMED
    }

    private Type type;

    private String id;
    private String name;
    private String profilePicture;
    private String fbId;
    private String text;
    private Boolean isAdmin;

    /**
     * Builds a USER entry. isAdmin may be null, and the adapter then shows no admin label.
     */
    public AssignUserAutocompleteItem(String id, String name, String profilePicture, String fbId, Boolean isAdmin) {
        type = Type.USER;
        this.id = id;
        this.name = name;
        this.profilePicture = profilePicture;
        this.fbId = fbId;
        this.isAdmin = isAdmin;
    }

    /**
     * Builds a TEAM entry with only id and name; isAdmin is set to false and the profile fields
     * stay null.
     */
    public AssignUserAutocompleteItem(String id, String name) {
        type = Type.TEAM;
        this.id = id;
        this.name = name;
        this.isAdmin = false;
    }

    /**
     * Builds a MALFORMED entry that carries only text; name and id stay null.
     */
    public AssignUserAutocompleteItem(String text) {
        type = Type.MALFORMED;
        this.text = text;
    }

    public Type getType() {
        return type;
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

    public Boolean isAdmin() {
        return isAdmin;
    }

    public String getText() {
        return text;
    }
}
