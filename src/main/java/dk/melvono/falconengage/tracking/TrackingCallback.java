package dk.melvono.falconengage.tracking;

/**
 * Single-method interface, so a lambda can implement it; any extra results arrive in the varargs
 * array, which may be empty.
 */
public interface TrackingCallback {

    /**
     * Called when the tracking call completes.
     * @param trackingError error
     */
    void onComplete(TrackingDefinitions.TrackingError trackingError, Object... objects);

}
