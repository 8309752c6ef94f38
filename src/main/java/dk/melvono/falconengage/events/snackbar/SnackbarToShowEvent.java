/*
 * A plain mutable holder; each subclass fills in message, length and background in its
 * constructor.
 */
package dk.melvono.falconengage.events.snackbar;

/**
 * Asks the screen on top to show a ThemedSnackbar: its message, its length code and its background
 * (1 error, 2 success, 3 warning).
 */
public class SnackbarToShowEvent {

    private String message;
    /**
     * Holds a Snackbar length constant, as the subclasses set it, e.g. Snackbar.LENGTH_SHORT.
     */
    private int length;
    /**
     * A value outside 1 to 3, including the default 0, has no meaning given here.
     */
    private int background;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
