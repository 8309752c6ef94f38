/*
 * A ready-made snackbar request whose text comes from the engageitem_already_marked_asread string
 * resource, shown for a short time.
 */
package dk.melvono.falconengage.events.snackbar;

import android.content.Context;

import com.google.android.material.snackbar.Snackbar;

import dk.melvono.falconengage.R;

public class OnAlreadyMarkedAsReadSnackbarEvent extends SnackbarToShowEvent {

    /**
     * The message is read from resources here, so ctx must not be null.
     */
    public OnAlreadyMarkedAsReadSnackbarEvent(Context ctx) {
        this.setMessage(ctx.getString(R.string.engageitem_already_marked_asread));
        this.setLength(Snackbar.LENGTH_SHORT);
        // 3 selects the warning background.
        this.setBackground(3);
    }
}
