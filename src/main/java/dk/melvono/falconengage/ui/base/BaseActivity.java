package dk.melvono.falconengage.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.widgets.TypefaceSpan;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.ConnectivityChangeEvent;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.activities.LauncherActivity;
import dk.melvono.falconengage.ui.widget.ProgressView;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.SnackbarBuilder;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

/**
 * Base activity. It tracks the screen view, listens on the EventBus only while resumed, and
 * swallows all touches while the UI is blocked.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.FragmentCallbacks
{
    protected final Handler mHandler = new Handler();
    protected final CompositeDisposable mDisposables = new CompositeDisposable();

    private boolean mBlockUserInteraction = false;

    /**
     * Gets a reference to the root view of the Activity, looked up by {@link #getRootViewId()}.
     */
    public View getRootView()
    {
        return findViewById(getRootViewId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Called before setContentView and ButterKnife.bind, so getScreenName cannot rely on bound
        // views.
        TrackingManager.getInstance().trackScreenView(getScreenName());

        setContentView(getContentViewRes());
        // Must follow setContentView so the views to bind exist.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setElevation(0);
            }
        }

        // Also clears any touch block. It does nothing when getProgressView returns null.
        hideProgress(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so the onEvent handlers only run while the
        // activity is in the foreground.
        EventBus.getDefault().register(this);

        // The no-connection snackbar takes priority; startup snackbars are shown only when
        // connected.
        if (!showNoConnectionSnackbarIfNecessary())
        {
            manageSnackbarOnStartup();
        }
    }

    @Override
    protected void onPause()
    {
        hideKeyboard();

        EventBus.getDefault().unregister(this);
        // Cancels the pending no-connection snackbar and any finishDelayed runnable. An activity
        // paused within one second of finishDelayed is not finished.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }


    @Override
    protected void onDestroy()
    {
        mDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mBlockUserInteraction)
        {
            // Consuming the event stops it from reaching any view while the UI is blocked.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set the title of the activity in the Toolbar
     * @param title The title that should be set
     */
    protected void setTitle(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        ActionBar supportActionBar = getSupportActionBar();
        // An empty title leaves the current title unchanged.
        if (!TextUtils.isEmpty(s) && supportActionBar != null) {
            supportActionBar.setTitle(s);
        }
    }

    // --- keyboard management ---
    @Override
    public void showKeyboard(EditText editText)
    {
        if (editText != null)
        {
            editText.requestFocus();
            // Places the cursor after the existing text.
            editText.setSelection(editText.getText().length());
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.showSoftInput(editText, 0);
            }
        }
    }

    @Override
    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            view.clearFocus();
        }
    }


    /**
     * @return True if no connection snackbar has been attached to activity view hierarchy (this means network
     * connection is not available at the moment); false otherwise (this means that network is available)
     */
    @Override
    public boolean showNoConnectionSnackbarIfNecessary()
    {
        if (!App.isConnected())
        {
            // Delayed by 500 ms; onPause removes it if the activity leaves the foreground first.
            mHandler.postDelayed(new SnackbarBuilder.ActivityRunnable(this)
            {
                @Override
                protected void run(View view)
                {
                    SnackbarBuilder.buildNoConnectionSnackbar(view).show();
                }
            }, 500);
            return true;
        }

        return false;
    }

    public void showProgress()
    {
        showProgress(true);
    }

    public void showProgress(boolean blockUI)
    {
        ProgressView progress = getProgressView();
        if (progress != null)
        {
            progress.show(blockUI);
            if (blockUI) blockUI();
        }
    }

    public void hideProgress()
    {
        hideProgress(true);
    }

    public void hideProgress(boolean blockUI)
    {
        ProgressView progress = getProgressView();
        // Touches are unblocked only when a ProgressView exists.
        if (progress != null)
        {
            progress.hide(blockUI);
            unblockUI();
        }
    }

    public void blockUI()
    {
        mBlockUserInteraction = true;
    }

    public void unblockUI()
    {
        mBlockUserInteraction = false;
    }
    public boolean isUiBlocked()
    {
        return mBlockUserInteraction;
    }

    /**
     * Finishes this Activity after 1 sec has been passed
     */
    protected void finishDelayed() {
        mHandler.postDelayed(new FinishRunnable(this), Constants.TIME_CLOSE_WINDOW);
    }

    /**
     * Triggered when a {@link CoreErrorEvent} is dispatched through the event bus
     * @param event The event dispatched by the event bus
     */
    public void onEvent(CoreErrorEvent event) {
        // Only an HTTP 401 answer is handled here; other error events are ignored.
        if (event.getErrorCode() == CoreErrorEvent.HTTP_UNAUTHORIZED) {
            // Connected user was unauthorized -> transfer to LauncherActivity
            Intent intent = new Intent(this, LauncherActivity.class);
            // If a LauncherActivity is already in the task, the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
    }

    /**
     * Triggered when a {@link ConnectivityChangeEvent} is dispatched through the event bus
     * @param event The event dispatched by the event bus
     */
    public void onEvent(ConnectivityChangeEvent event) {
        if (event.isConnected()) {
            SnackbarBuilder.buildSuccessSnackbar(getRootView()).show();
        }
        else {
            SnackbarBuilder.buildNoConnectionSnackbar(getRootView()).show();

        }
    }

    /**
     * @return The identifying screen name for the page used in tracking
     */
    protected abstract TrackingEnums.ScreenName getScreenName();

    /**
     * @return The layout resource for the given Activity
     */
    protected abstract int getContentViewRes();

    /**
     * Override this method in case implementations need to display any snackbars on startup
     */
    protected void manageSnackbarOnStartup() {
        // Override this method in case of needed snackbars display on resume
    }

    /**
     * @return The {@link ProgressView} to manage
     */
    protected ProgressView getProgressView() {
        // With the default null, showProgress and hideProgress do nothing, including blocking
        // touches.
        return null;
    }

    /**
     * @return The root view id
     */
    public abstract int getRootViewId();

    /**
     * Weak version of a {@link java.lang.Runnable} to finish its related activity from the stack.<br>
     * This definition (and usage) of {@link FinishRunnable} class won't prevent Context to be finalized (leaked).
     */
    private final static class FinishRunnable implements Runnable
    {
        /**
         * A weak reference, so a pending finish does not keep the activity reachable.
         */
        private final WeakReference<BaseActivity> mActivity;

        FinishRunnable(BaseActivity activity)
        {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run()
        {
            BaseActivity activity = mActivity.get();
            if (activity != null)
            {
                activity.finish();
            }
        }
    }
}
