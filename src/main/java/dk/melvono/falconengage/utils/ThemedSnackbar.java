/*
 * Wraps one Material Snackbar. The setters pass through and return this for chaining. make maps
 * the special duration code, and setBackgroundTheme maps theme codes to fixed colours. A single
 * internal callback forwards dismissal to the optional DismissCallback.
 */
package dk.melvono.falconengage.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A Snackbar coloured by theme: 1 error, 2 success, 3 warning. Built by SnackbarBuilder.
 */
public class ThemedSnackbar {

    /**
     * Called once the bar has left the screen, however it was dismissed.
     */
    public interface DismissCallback {
        void onDismiss(ThemedSnackbar snackbar);
    }

    /**
     * Opaque ARGB colours; the leading FF is full alpha.
     */
    private static final int COLOR_ERROR = 0xFFC62828;
    private static final int COLOR_SUCCESS = 0xFF2E7D32;
    private static final int COLOR_WARNING = 0xFFE65100;

    private final Snackbar mSnackbar;
    private DismissCallback mDismissCallback;

    private ThemedSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
        // Registered once in the constructor, it reads mDismissCallback only when the bar is
        // dismissed, so a callback set or replaced after make still takes effect.
        mSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (mDismissCallback != null) {
                    mDismissCallback.onDismiss(ThemedSnackbar.this);
                }
            }
        });
    }

    /**
     * Durations are Snackbar's (-1 short, 0 long, -2 until dismissed), except 1: the bar stays
     * until it is dismissed or replaced, as the warnings that last while their cause does.
     */
    public static ThemedSnackbar make(View parent, String message, int duration) {
        // For example, 1 becomes LENGTH_INDEFINITE, while LENGTH_SHORT (-1) passes through
        // unchanged; without the mapping, Snackbar would take 1 as a custom duration in
        // milliseconds.
        return new ThemedSnackbar(Snackbar.make(parent, message, duration == 1 ? Snackbar.LENGTH_INDEFINITE : duration));
    }

    public ThemedSnackbar setBackgroundTheme(int theme) {
        // Any code other than 1, 2 or 3 leaves the Snackbar's default background.
        switch (theme) {
            case 1:
                mSnackbar.setBackgroundTint(COLOR_ERROR);
                break;
            case 2:
                mSnackbar.setBackgroundTint(COLOR_SUCCESS);
                break;
            case 3:
                mSnackbar.setBackgroundTint(COLOR_WARNING);
                break;
        }
        return this;
    }

    public ThemedSnackbar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    public ThemedSnackbar setAction(String text, View.OnClickListener listener) {
        mSnackbar.setAction(text, listener);
        return this;
    }

    public ThemedSnackbar setDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
        return this;
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }
}
