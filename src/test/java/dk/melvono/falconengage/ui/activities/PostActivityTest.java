/*
 * Checks that items travel between screens as copies and come back as the new state. The feed
 * starts the conversation for a result under POST_VIEW_REQUEST_CODE. The conversation hands its
 * EngageItem back under ARG_ITEM, and the feed's adapter must hold that very object afterwards.
 * Intents pass through `parcelled` as they would between real activities, so the receiver always
 * works on a copy. This is what gives assertSame its meaning. The notes test stops the
 * conversation while notes is on top, then delivers the notes result before resuming it.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;

/**
 * The conversation screen handing its post back to the feed (POST_VIEW_REQUEST_CODE, ARG_ITEM), and
 * the notes screen as the conversation's header opens it (action 10). Opening a conversation with
 * its comments runs in ConversationTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PostActivityTest {

    @Test
    public void backHandsThePostToTheFeed() {
        Activity home = AppHost.launchAndSignIn("anna");
        String text = "Our autumn trail guide is out! Which route is your favourite?";
        // The feed loads its items without blocking, so the text is waited for before it is
        // tapped.
        AppHost.waitFor(() -> AppHost.viewShowing(home.getWindow().getDecorView(), text) != null);
        AppHost.tap(AppHost.viewShowing(home.getWindow().getDecorView(), text));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The request code decides which result handler the feed runs when the conversation
        // returns.
        assertEquals(EngageItemActionActivity.POST_VIEW_REQUEST_CODE, opened.requestCode);

        Activity post = AppHost.start(opened.intent);
        Conversations.waitShown(post, "The Kullaberg loop, every single time!");
        post.onBackPressed();

        ShadowActivity shadow = shadowOf(post);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The parcel makes returned a different object from the one the conversation held.
        Intent data = parcelled(shadow.getResultIntent());
        EngageItem returned = (EngageItem) data.getSerializableExtra(EngageItemActionActivity.ARG_ITEM);
        assertEquals("fb-1", returned.getFalcon().getId());
        shadowOf(home).receiveResult(opened.intent, shadow.getResultCode(), data);
        RecyclerView feed = home.findViewById(R.id.fragment_engage_feed_list);
        // The adapter must have replaced its own item with the returned copy, not merely kept an
        // equal one.
        assertSame(returned, ((BaseEngageItemAdapter) feed.getAdapter()).findItemById("fb-1"));
    }

    @Test
    public void notesCardOpensNotesWhereANoteIsAddedAndTheItemComesBack() {
        AppHost.launchAndSignIn("anna");
        // fb-3 has notes, so its header shows the notes card.
        ActivityController<PostActivity> post = Conversations.open(PostActivity.class, "fb-3", null);
        Conversations.waitShown(post.get(), "Are you open on Sundays in December?");
        AppHost.tap(post.get().findViewById(R.id.list_item_detail_header_notification_notes)
                .findViewById(R.id.layout_detail_notification_action_button));
        ShadowActivity.IntentForResult opened = shadowOf(post.get()).getNextStartedActivityForResult();
        assertEquals(EngageItemActionActivity.NOTES_REQUEST_CODE, opened.requestCode);
        // The conversation is paused and stopped while notes covers it; start().resume() brings it
        // back after the result is delivered.
        post.pause().stop();

        // The server keeps its state for the whole run, so other tests may have added notes too.
        String before = AppHost.server().item("fb-3").getAsJsonObject("falcon").get("notes").getAsString();
        // The expected notes are the current notes, a newline, then the new note: "A" becomes
        // "A\nCall back on Monday".
        String after = before + "\nCall back on Monday";
        Activity notes = AppHost.start(parcelled(opened.intent));
        Conversations.waitShown(notes, before);
        ((EditText) notes.findViewById(R.id.activity_notes_input)).setText("Call back on Monday");
        AppHost.tap(notes.findViewById(R.id.activity_notes_save));
        // The server is checked first, then the notes screen, so the screen is known to show the
        // saved notes.
        AppHost.waitFor(() -> AppHost.server().item("fb-3").getAsJsonObject("falcon").get("notes").getAsString().equals(after));
        Conversations.waitShown(notes, after);
        notes.onBackPressed();

        ShadowActivity notesShadow = shadowOf(notes);
        assertEquals(Activity.RESULT_OK, notesShadow.getResultCode());
        // The notes result is parcelled too, so the conversation receives a copy and must take the
        // notes from it.
        shadowOf(post.get()).receiveResult(opened.intent, notesShadow.getResultCode(), parcelled(notesShadow.getResultIntent()));
        post.start().resume();
        post.get().onBackPressed();

        // The notes must have reached the item the conversation hands back, not only the server.
        EngageItem returned = (EngageItem) shadowOf(post.get()).getResultIntent()
                .getSerializableExtra(EngageItemActionActivity.ARG_ITEM);
        assertEquals(after, returned.getFalcon().getNotes());
    }

    /** An intent as another activity gets it: through a parcel, so the items in it are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding is needed because createFromParcel reads from the current position, which is
        // at the end after writing.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy has already been read out, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }
}
