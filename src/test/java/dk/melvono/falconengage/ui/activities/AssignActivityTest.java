/*
 * Drives AssignActivity from a feed row's left swipe. One test assigns to a colleague with a note,
 * first offline where it fails, then online. The other unassigns, then forwards the item by e-mail
 * to a colleague and to an address. Each test puts its own item on the fake server, and the After
 * method takes out whichever of them exists. The public helpers below act as a user does: find a
 * row by its text, swipe, type one character at a time, pick a suggestion. Other test classes
 * reuse them.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Arrays;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.receiver.ConnectivityChangeReceiverTest;
import dk.melvono.falconengage.ui.base.BaseActivity;

/**
 * Assigning from the feed: the row's swipe action opens AssignActivity, where the item is assigned
 * to a colleague with a note, unassigned, or forwarded by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows are shown, so the suggestions drop down
public class AssignActivityTest {

    @After
    public void removeAddedItems() {
        for (String id : new String[]{"fb-assign-1", "fb-assign-2"}) {
            if (AppHost.server().item(id) != null) AppHost.server().remove(id);
        }
    }

    @Test
    public void swipeAssignsToAColleagueWithANoteAndTheRowShowsIt() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"fb-assign-1\"}, \"channelId\": \"201\","
                + " \"sender\": {\"id\": \"fbu-91\", \"name\": \"Tove Ask\"}, \"message\": \"Please call me about order 5520\"}");
        Activity home = AppHost.launchAndSignIn("anna");
        View row = row(home, "Please call me about order 5520");
        // The intent is kept because receiveResult later matches the delivered result to it.
        Intent opened = openAssign(home, row);
        Activity assign = AppHost.start(opened);

        pick(assign.findViewById(R.id.activity_assign_to_user), "Ben");
        type(assign.findViewById(R.id.activity_assign_note), "She prefers mornings");
        // Offline the assign fails: the screen gives its controls back, and the item stays unassigned.
        ConnectivityChangeReceiverTest.setOnline(false);
        AppHost.tap(menuItem(assign, R.id.action_assign));
        AppHost.waitFor(() -> AppHost.texts(assign.getWindow().getDecorView()).contains(assign.getString(R.string.error_actionfailed)));
        // After the failure the screen is unblocked and the assigned card stays hidden, so the
        // same tap can be retried at once.
        assertFalse(((BaseActivity) assign).isUiBlocked());
        assertFalse(assign.findViewById(R.id.activity_assign_notification_assigned).isShown());
        ConnectivityChangeReceiverTest.setOnline(true);
        AppHost.tap(menuItem(assign, R.id.action_assign));
        // A successful assign finishes the activity, so isFinishing marks the server's answer
        // having come back.
        AppHost.waitFor(assign::isFinishing);

        JsonObject falcon = AppHost.server().item("fb-assign-1").getAsJsonObject("falcon");
        assertEquals("5c1e0f2a-0502-4a55-9d0e-a1b2c3d40502", falcon.get("assigneeId").getAsString());
        // The stored notes combine who assigned, to whom, and the note typed above.
        assertEquals("Anna Holm assigned this to Ben Okafor: She prefers mornings", falcon.get("notes").getAsString());
        ShadowActivity shadow = shadowOf(assign);
        // The assign screen's result code and intent are handed to the feed by hand, and the feed
        // is resumed to handle them and redraw the row.
        shadowOf(home).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppHost.waitFor(() -> AppHost.texts(row).contains("Assigned"));
    }

    @Test
    public void unassignsThenForwardsByEmailToAColleagueAndAnAddress() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"fb-assign-2\", \"assigneeId\": \"12\"}, \"channelId\": \"201\","
                + " \"sender\": {\"id\": \"fbu-92\", \"name\": \"Per Holt\"}, \"message\": \"Do you sponsor local hiking clubs?\"}");
        Activity home = AppHost.launchAndSignIn("anna");
        Activity assign = AppHost.start(openAssign(home, row(home, "Per Holt")));
        View card = assign.findViewById(R.id.activity_assign_notification_assigned);
        // The item is received with an assigneeId, so the card shows it before any action.
        assertTrue(AppHost.texts(card).contains("Assigned to Marketing"));

        AppHost.tap(card.findViewById(R.id.layout_detail_notification_action_button));
        // The card's button unassigns. The server's item loses assigneeId, and the card then
        // hides.
        AppHost.waitFor(() -> !AppHost.server().item("fb-assign-2").getAsJsonObject("falcon").has("assigneeId"));
        assertEquals(View.GONE, card.getVisibility());

        TabLayout tabs = assign.findViewById(R.id.activity_assign_tabs);
        AppHost.tap(tabs.getTabAt(1).view);
        AutoCompleteTextView to = assign.findViewById(R.id.activity_assign_to_email);
        // The address is typed with a trailing space ahead of the colleague's name. Both end up,
        // in that order, in the mail's to list checked below.
        type(to, "per@hikers.example ");
        pick(to, "Carla");
        // With recipients but no subject or note yet typed, the Assign action is disabled.
        assertFalse(menuItem(assign, R.id.action_assign).isEnabled());
        type(assign.findViewById(R.id.activity_assign_subject), "Sponsoring");
        type(assign.findViewById(R.id.activity_assign_note), "Can marketing answer Per?");
        AppHost.tap(menuItem(assign, R.id.action_assign));
        AppHost.waitFor(assign::isFinishing);

        // The newest mail is the last entry in the outbox.
        JsonObject mail = AppHost.server().outbox().get(AppHost.server().outbox().size() - 1);
        assertEquals("fb-assign-2", mail.get("itemId").getAsString());
        assertEquals("[\"per@hikers.example\",\"carla@nordlys.example\"]", mail.get("to").toString());
        assertEquals(Arrays.asList("Sponsoring", "Can marketing answer Per?"),
                Arrays.asList(mail.get("subject").getAsString(), mail.get("body").getAsString()));
    }

    // ------------------------------------------------------------------ a user's hands

    /** The row of the feed, or of a conversation, showing the text, once the list has loaded it. */
    public static View row(Activity activity, String text) {
        RecyclerView feed = activity.findViewById(R.id.fragment_engage_feed_list);
        // A screen with the feed list searches it; otherwise the conversation's activity_post_list
        // is searched.
        RecyclerView list = feed != null ? feed : activity.findViewById(R.id.activity_post_list);
        // A one-element array lets the lambda hand the found row out, since it can only capture
        // effectively final locals.
        View[] found = new View[1];
        AppHost.waitFor(() -> {
            // Only children the list has attached are searched, so a row outside the laid-out area
            // is not found and waitFor keeps trying.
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

    /** Swipes the feed row to the left and taps Assign: the screen the app opens, the feed going to the background. */
    private static Intent openAssign(Activity home, View row) {
        swipe(row.findViewById(R.id.list_item_engagefeed_container), -0.6f);
        AppHost.tap(row.findViewById(R.id.list_item_engagefeed_action_assign));
        Intent opened = AppHost.waitForStartedActivity(null);
        // The swipe action must have started AssignActivity and not some other screen.
        assertEquals(AssignActivity.class.getName(), opened.getComponent().getClassName());
        // The feed is paused by hand, as it would be behind the new screen, before the caller
        // starts it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        return opened;
    }

    /** Drags a view sideways by a share of its width (negative: to the left) and lets it settle. */
    public static void swipe(View view, float share) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The gesture starts at the view's centre in window coordinates, and dx is the full drag.
        // Example: a 400-px row with share -0.6 gives dx = -240.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f, dx = view.getWidth() * share;
        long down = SystemClock.uptimeMillis();
        // Twelve events 30 ms apart: DOWN at i = 0, MOVE for i = 1 to 10, UP at i = 11. min(i, 10)
        // caps the offset, so with dx = -240 the moves step by -24 to -240 and UP lands at the end
        // point.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 30, action, x + dx * Math.min(i, 10) / 10, y, 0);
            // Dispatching from the root view lets parents such as the RecyclerView intercept the
            // drag, as with a real touch.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // The row takes no tap for 150 ms after it moved.
        long settled = SystemClock.uptimeMillis() + 500;
        AppHost.waitFor(() -> SystemClock.uptimeMillis() > settled);
    }

    /** Types at the cursor, as the keyboard does. */
    public static void type(EditText field, String typed) {
        field.requestFocus();
        for (char c : typed.toCharArray()) {
            // Inserting one character at a time at the selection end fires the text watchers once
            // per keystroke and keeps any text already there.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        AppHost.idle();
    }

    /** Types into a token field and taps the first suggestion. */
    private static void pick(AutoCompleteTextView field, String typed) {
        type(field, typed);
        AppHost.waitFor(field::isPopupShowing);
        // Only the latest popup is used: the suggestions just shown for this field.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
        AppHost.idle();
    }

    /** An item of the action bar's menu. */
    private static View menuItem(Activity activity, int id) {
        AppHost.idle();
        // The whole decor view is searched, since the action bar's items lie outside the content
        // view.
        return activity.getWindow().getDecorView().findViewById(id);
    }
}
