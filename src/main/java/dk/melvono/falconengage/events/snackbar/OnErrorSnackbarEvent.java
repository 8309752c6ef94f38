/*
 * A snackbar request that shows the given text for a short time on the error background, value 1.
 */
package dk.melvono.falconengage.events.snackbar;

import com.google.android.material.snackbar.Snackbar;

public class OnErrorSnackbarEvent extends SnackbarToShowEvent {
    /**
     * The message is shown as given, with no resource lookup.
     */
    public OnErrorSnackbarEvent(String message) {
        this.setMessage(message);
        this.setLength(Snackbar.LENGTH_SHORT);
        this.setBackground(1);
    }
}
