package dk.melvono.falconengage.events.snackbar;

public class OnErrorSnackbarEvent extends SnackbarToShowEvent {
    /**
     * The message is shown as given, with no resource lookup.
     */
    public OnErrorSnackbarEvent(String message) {
        this.setMessage(message);
        this.setLength(-1);
        this.setBackground(1);
    }
}
