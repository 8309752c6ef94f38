package dk.melvono.falconengage.ui.adapters.base;

/**
 * Holds a fixed update type and an optional payload that can be changed later; the payload stays
 * null until it is set.
 */
public class ViewUpdate {
    /**
     * Update type identifier
     */
    public final int type;

    /**
     * Any payload accompanying this type.
     */
    public Object payload;

    /**
     * Create a new ViewUpdate with a given type
     *
     * @param type Type of view update to perform
     */
    public ViewUpdate(final int type) {
        this.type = type;
    }
}
