/*
 * Dead-end screen whose single button opens the app's store page in whatever app handles
 * ACTION_VIEW.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.utils.AppVersionCheckUtil;

/**
 * Shown instead of sign-in when the store has a newer version. It only offers the store page;
 * nothing here leads on into the app.
 */
public class UpdateRequiredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById finds the button only because super.onCreate has already inflated the
        // layout from getContentViewRes.
        findViewById(R.id.activity_update_required_button).setOnClickListener(v -> {
            // The same store page the version check reads.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URL is built from this app's own package name.
            intent.setData(Uri.parse(AppVersionCheckUtil.getStorePageURL(getPackageName())));
            startActivity(intent);
        });
    }

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return null;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_update_required;
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }
}
