/*
 * Follows the introduction dialog from its first showing after sign-in to its second showing from
 * Settings. The dialog is found in the activity's fragment manager under the tag "dialog". Its
 * window's decor view is searched for texts and buttons. The test pages through every page, checks
 * that the skip button's label changes on the last page, dismisses it, and starts a new home
 * screen to show that it stays hidden. It then opens it again from the Settings row.
 */
package dk.melvono.falconengage.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.activities.HomeActivity;
import dk.melvono.falconengage.ui.activities.SettingsActivityTest;

/**
 * The introduction: shown once after the first sign-in, paged through to its last page, and shown
 * again from Settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OnboardingFragmentTest {

    @Test
    public void introductionShowsOnceAfterTheFirstSignInAndAgainFromSettings() {
        Activity home = AppHost.launchAndSignIn("anna");
        View shown = introduction(home);
        assertTrue(AppHost.texts(shown).contains(home.getString(R.string.onboarding_swipe_title)));
        Button button = shown.findViewById(R.id.fragment_onboarding_skip_button);
        assertEquals(home.getString(R.string.onboarding_skip), button.getText().toString());

        ViewPager pages = shown.findViewById(R.id.fragment_onboarding_viewpager);
        // Paging starts at 1 because page 0 is already showing. With four pages, for example, it
        // sets 1, 2 and 3.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            // Idling after each page change lets the pager's callbacks update the page and the
            // button label before the next step.
            AppHost.idle();
        }
        assertTrue(AppHost.texts(shown).contains(home.getString(R.string.onboarding_templates_title)));
        assertEquals(home.getString(R.string.onboarding_ready), button.getText().toString());
        AppHost.tap(button);
        // Null shows that tapping the button on the last page removed the dialog's fragment.
        assertNull(introductionFragment(home));

        // A fresh HomeActivity checks that the dismissal is remembered beyond the screen it
        // happened on.
        Activity next = AppHost.start(new Intent(home, HomeActivity.class));
        assertNull(introductionFragment(next));

        Activity settings = SettingsActivityTest.openSettings(next);
        // The row's label is matched in upper case, as the Settings screen shows it.
        AppHost.tap(AppHost.viewShowing(settings.getWindow().getDecorView(), settings.getString(R.string.settings_onboarding).toUpperCase()));
        AppHost.waitFor(() -> introductionFragment(settings) != null);
        View again = introduction(settings);
        assertTrue(AppHost.texts(again).contains(home.getString(R.string.onboarding_swipe_title)));
        // Skip from the first page must also close the dialog shown from Settings.
        AppHost.tap(again.findViewById(R.id.fragment_onboarding_skip_button));
        assertNull(introductionFragment(settings));
    }

    private static DialogFragment introductionFragment(Activity activity) {
        // The cast needs a FragmentActivity. The result is null when no fragment with the tag is
        // present.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static View introduction(Activity activity) {
        // This assumes the fragment and its dialog exist; callers use it right after sign-in or
        // after waiting for the fragment.
        return introductionFragment(activity).getDialog().getWindow().getDecorView();
    }
}
