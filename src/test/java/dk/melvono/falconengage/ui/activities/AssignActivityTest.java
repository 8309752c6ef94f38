package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import apphost.AppHost;
import dk.melvono.falconengage.R;

/**
 * Assigning from the feed: the row's swipe action opens AssignActivity, where the item is assigned
 * to a colleague with a note, unassigned, or forwarded by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AssignActivityTest {

    @Test
    public void swipeAssignsToAColleagueWithANoteAndTheRowShowsIt() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"fb-assign-1\"}, \"channelId\": \"201\","
                + " \"sender\": {\"id\": \"fbu-91\", \"name\": \"Tove Ask\"}, \"message\": \"Please call me about order 5520\"}");
        Activity home = AppHost.launchAndSignIn("anna");
        View row = row(home, "Please call me about order 5520");

        swipe(home, row, -0.6f);
        tap(home, row.findViewById(R.id.list_item_engagefeed_action_assign));
        Intent opened = AppHost.waitForStartedActivity(null);
        assertEquals(AssignActivity.class.getName(), opened.getComponent().getClassName());
        Activity assign = AppHost.start(opened);

        pick(assign.findViewById(R.id.activity_assign_to_user), "Ben");
        type(assign.findViewById(R.id.activity_assign_note), "She prefers mornings");
        clickMenu(assign, R.id.action_assign);
        AppHost.waitFor(assign::isFinishing);

        JsonObject falcon = AppHost.server().item("fb-assign-1").getAsJsonObject("falcon");
        assertEquals("5c1e0f2a-0502-4a55-9d0e-a1b2c3d40502", falcon.get("assigneeId").getAsString());
        assertEquals("Anna Holm assigned this to Ben Okafor: She prefers mornings", falcon.get("notes").getAsString());
        ShadowActivity shadow = shadowOf(assign);
        shadowOf(home).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        AppHost.waitFor(() -> AppHost.texts(row).contains("Assigned"));
    }

    // ------------------------------------------------------------------ a user's hands

    /** The feed row showing the text, once the feed has loaded it. */
    static View row(Activity home, String text) {
        RecyclerView list = home.findViewById(R.id.fragment_engage_feed_list);
        View[] found = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drags a view sideways by a share of its width (negative: to the left) and lets it settle. */
    static void swipe(Activity activity, View view, float share) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f, dx = view.getWidth() * share;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x + dx, y, 0));
        long until = SystemClock.uptimeMillis() + 500;
        AppHost.waitFor(() -> SystemClock.uptimeMillis() > until);
    }

    /** A tap on the middle of a view, through the window. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Types into a token field and picks the first suggestion. */
    static void pick(AutoCompleteTextView field, String typed) {
        type(field, typed);
        AppHost.waitFor(field::isPopupShowing);
        field.setListSelection(0);
        field.performCompletion();
        AppHost.idle();
    }

    /** Types at the cursor, as the keyboard does. */
    static void type(EditText field, String typed) {
        field.requestFocus();
        for (char c : typed.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        AppHost.idle();
    }

    /** Clicks an enabled item of the action bar's menu. */
    static void clickMenu(Activity activity, int id) {
        View item = activity.getWindow().getDecorView().findViewById(id);
        assertTrue("menu item enabled", item != null && item.isEnabled());
        item.performClick();
        AppHost.idle();
    }
}
