/*
 * Binds LauncherActivity's six @BindView fields. The constructor looks up each view by id under
 * source, which is the window's decor view by default, and assigns it to the matching field;
 * findRequiredViewAsType fails when a view is missing or of another type. unbind sets those fields
 * and the target back to null, and only one unbind is allowed.
 */
package dk.melvono.falconengage.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    target.mTVAppName = Utils.findRequiredViewAsType(source, R.id.splash_appname, "field 'mTVAppName'", TextView.class);
    target.mTVAppVersion = Utils.findRequiredViewAsType(source, R.id.splash_appversion, "field 'mTVAppVersion'", TextView.class);
    target.mTVPoweredBy = Utils.findRequiredViewAsType(source, R.id.splash_poweredby, "field 'mTVPoweredBy'", TextView.class);
    target.mNewAppLayout = Utils.findRequiredViewAsType(source, R.id.new_app_layout, "field 'mNewAppLayout'", CardView.class);
    target.mNewAppBtn = Utils.findRequiredViewAsType(source, R.id.new_app_button, "field 'mNewAppBtn'", TextView.class);
    target.mNewAppClose = Utils.findRequiredViewAsType(source, R.id.new_app_close, "field 'mNewAppClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVAppName = null;
    target.mTVAppVersion = null;
    target.mTVPoweredBy = null;
    target.mNewAppLayout = null;
    target.mNewAppBtn = null;
    target.mNewAppClose = null;
  }
}
