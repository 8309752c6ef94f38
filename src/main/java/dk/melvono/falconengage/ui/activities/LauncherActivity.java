/*
 * Splash screen that lets the user into HomeActivity only after an app version check and sign-in.
 * After styling the splash texts, onCreate asks AppVersionCheckUtil whether an update is needed;
 * if so, the task is replaced by UpdateRequiredActivity, otherwise handleLogin runs on the UI
 * thread. For a signed-in user the session is checked through mAuthListener, whose success
 * requests the user, and the resulting GetUserEvent leads to continueToHome. A signed-out user
 * either finishes sign-in with a code from the launch URI or is sent to sign-in. Failures end in a
 * retry dialog whose button signs out.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import butterknife.BindView;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.BuildConfig;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.Data;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.utils.AppVersionCheckUtil;

import java.util.Calendar;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.splash_appname)
    TextView mTVAppName;

    @BindView(R.id.splash_appversion)
    TextView mTVAppVersion;

    @BindView(R.id.splash_poweredby)
    TextView mTVPoweredBy;

    @BindView(R.id.new_app_layout)
    CardView mNewAppLayout;

    @BindView(R.id.new_app_button)
    TextView mNewAppBtn;

    @BindView(R.id.new_app_close)
    ImageView mNewAppClose;
    /**
     * Shared by the session check and the code exchange: success fetches the user; failure either
     * restarts sign-in or, when sign-in isn't required, shows the retry dialog.
     */
    private final AuthHelper.AuthListener mAuthListener = new AuthHelper.AuthListener() {
        @Override
        public void onSuccess() {
            Network.getUser(null, null);
        }

        @Override
        public void onFailure(boolean needsSignIn) {
            if (needsSignIn) {
                AuthHelper.showSignIn(LauncherActivity.this);
            } else {
                showDownloadFailedDialog();
            }
        }
    };
    /**
     * Counts getUser retries; it is never reset, so at most three retries follow the first request
     * during this activity's life.
     */
    int numberOfUserTries = 0;
    private boolean showedNewApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // customize views
        mTVAppName.setTypeface(App.getTypeface(App.TYPEFACE_FUTURA_STD_BOLD));
        // The app name is shown with a period appended.
        mTVAppName.setText(getText(R.string.app_name).toString().concat("."));

        if (App.isDebug()) {
            mTVAppVersion.setText(String.format("VERSION: %s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
            mTVAppVersion.setTypeface(App.getTypeface(App.TYPEFACE_FUTURA_STD_BOLD));
        } else {
            ((ViewGroup) mTVAppVersion.getParent()).removeView(mTVAppVersion);
            // In release builds the version label is removed from the layout and the field is set
            // to null, so any later use of it must check for null.
            mTVAppVersion = null;
        }
        mTVPoweredBy.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT_ITALIC));

        // check app version
        AppVersionCheckUtil.shouldAppUpdate(new AppVersionCheckUtil.VersionCheckListener() {
            @Override
            public void onAppNeedsUpdate() {
                showUpdateRequiredActivity();
            }

            @Override
            public void onAppIsUpdated() {
                // runOnUiThread runs handleLogin at once when already on the main thread and posts
                // it otherwise, so its Handler and activity starts happen there.
                runOnUiThread(() -> handleLogin());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the data source is REMOTE and the user is signed in, the screen goes straight to
        // home without waiting for login. After an organisation switch the tokens are gone, so the
        // new sign-in runs first.
        if (App.data.getSource() == Data.Source.REMOTE && AuthHelper.isLoggedIn()) {
            continueToHome();
        }
    }

    private void handleLogin() {
        if (AuthHelper.isLoggedIn()) {
            // An existing login only needs its session checked; the outcome arrives on
            // mAuthListener.
            AuthHelper.getSession(mAuthListener);
        } else {
            Intent intent = getIntent();

            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // A non-empty "code" query parameter in the launch URI, with the state the
                    // sign-in sent, is exchanged for a token. The return skips the delayed sign-in.
                    String code = uri.getQueryParameter("code");
                    if (!TextUtils.isEmpty(code) && AuthHelper.isSignInState(uri.getQueryParameter("state"))) {
                        AuthHelper.getTokenFromCode(code, mAuthListener);
                        return;
                    }
                }
            }

            // Without a usable code, sign-in opens after 800 ms; new Handler() binds to the
            // current thread's looper, which is the main thread given how handleLogin is called.
            new Handler().postDelayed(() -> AuthHelper.showSignIn(LauncherActivity.this), 800);
        }
    }

    private void showUpdateRequiredActivity() {
        Intent intent = new Intent(this, UpdateRequiredActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task first, so back from the update screen can't
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    private void showDownloadFailedDialog() {
        // Wrapped in runOnUiThread so callers on any thread can show the dialog.
        runOnUiThread(() ->
                new AlertDialog.Builder(LauncherActivity.this)
                        .setTitle(getString(R.string.error_connection_failed_title))
                        .setMessage(getString(R.string.error_connection_failed_message))
                        .setPositiveButton(getString(R.string.alert_button_retry), (dialog, which) -> {
                            dialog.dismiss();
                            // Retry here means signing out; the dialog makes no new request
                            // itself.
                            AuthHelper.signOut(LauncherActivity.this);
                        })
                        .create().show());
    }

    private void continueToHome() {
        Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The task is cleared before HomeActivity starts, so back from home doesn't lead to the
        // splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onEvent(GetUserEvent event) {
        // Any user response leads home; the event's content isn't read here.
        continueToHome();
    }

    @Override
    public void onEvent(CoreErrorEvent evt) {
        // The user request is retried a few times
        if (evt.getRequestId() == CoreErrorEvent.REQUEST_GETUSER) {
            // E.g. failures one to three each start another getUser and raise the count to 1, 2
            // and 3; the fourth failure finds 3, which is not below 3, and falls through to the
            // dialog.
            if (numberOfUserTries < 3) {
                numberOfUserTries++;
                Network.getUser(null, null);
                return;
            }
        }

        // Errors from any other request go straight to the dialog.
        showDownloadFailedDialog();
    }

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return null;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.splash;
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }

    private boolean showNewAppLayout() {
        Calendar today = Calendar.getInstance();
        Calendar releaseDate = Calendar.getInstance();
        releaseDate.set(2021, 0, 25, 0, 0, 0);
        if (!showedNewApp && today.after(releaseDate)) {
            showedNewApp = true;
            mNewAppLayout.setVisibility(View.VISIBLE);
            mNewAppLayout.setAlpha(0.0f);

            // Start the animation
            mNewAppLayout.animate()
                    .setDuration(500)
                    .alpha(1)
                    .start();

            mNewAppBtn.setOnClickListener(view -> {
                Intent pgInt = new Intent(Intent.ACTION_VIEW);
                pgInt.setData(Uri.parse("https://play.google.com/store/apps/details?id=io.falcon.engage.ionic"));
                pgInt.setPackage("com.android.vending");
                startActivity(pgInt);
            });

            Calendar lastDate = Calendar.getInstance();
            lastDate.set(2021, 1, 28, 0, 0, 0);
            if (today.before(lastDate)) {
                mNewAppClose.setOnClickListener(view -> {
                    continueToHome();
                });
            } else {
                mNewAppClose.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }
}
