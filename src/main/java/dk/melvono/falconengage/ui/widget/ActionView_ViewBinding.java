/*
 * Resolves the FS_Darkest color from resources into an ActionView's background field. No
 * references are held, so unbind has nothing to clear.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.melvono.falconengage.R;

public class ActionView_ViewBinding implements Unbinder {

    public ActionView_ViewBinding(ActionView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public ActionView_ViewBinding(ActionView target, View source) {
        // Only the source's context is used; the source view itself is ignored.
        this(target, source.getContext());
    }

    @UiThread
    public ActionView_ViewBinding(ActionView target, Context context) {
        // ContextCompat reads the color through the given context, so it follows that context's
        // theme and configuration.
        target.mBackgroundColor = ContextCompat.getColor(context, R.color.FS_Darkest);
    }

    @Override
    public void unbind() {
    }

}
