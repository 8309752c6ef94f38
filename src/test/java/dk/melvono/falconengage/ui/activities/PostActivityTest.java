package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import apphost.AppHost;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.utils.EngageItemUtils;

/**
 * The conversation screen as the feed opens it (action 1: ARG_ITEM for POST_VIEW_REQUEST_CODE), and
 * the notes screen as its header opens it (action 10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PostActivityTest {

    private ActivityController<PostActivity> post;

    @Before
    public void openPost() {
        AppHost.pointAppAtServer();
        String redirect = AppHost.browse(AppHost.server().origin() + "/auth/realms/falcon/protocol/openid-connect/auth"
                + "?redirect_uri=dk.melvono.falconengage://oauth2callback&client_id=" + AuthHelper.CLIENT_ID
                + "&response_type=code&login_hint=anna");
        boolean[] signedIn = {false};
        AuthHelper.getTokenFromCode(redirect.replaceAll(".*code=([^&]+).*", "$1"), new AuthHelper.AuthListener() {
            @Override public void onSuccess() { signedIn[0] = true; Network.getUser(null, null); }
            @Override public void onFailure(boolean userInteraction) { }
        });
        AppHost.waitFor(() -> signedIn[0] && App.data.getUserEnvironment() != null);

        // The item as the feed holds it.
        EngageItem item = Network.getGson().fromJson(AppHost.server().item("fb-3"), EngageItem.class);
        EngageItemUtils.createDefaultFieldsForEngageItem(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra(EngageItemActionActivity.ARG_ITEM, item);
        post = Robolectric.buildActivity(PostActivity.class, intent).setup();
        AppHost.waitFor(() -> shown(post.get()).contains("Are you open on Sundays in December?"));
    }

    @Test
    public void showsThePostWithItsCommentsAndHandsItBack() {
        String shown = shown(post.get());
        assertTrue(shown, shown.contains("Winter opening hours from 1 December."));

        post.get().onBackPressed();

        ShadowActivity shadow = shadowOf(post.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        EngageItem returned = (EngageItem) shadow.getResultIntent().getSerializableExtra(EngageItemActionActivity.ARG_ITEM);
        assertEquals("fb-3", returned.getFalcon().getId());
        assertEquals("fb-3-c1", returned.getReplies().get(0).getFalcon().getId());
    }

    @Test
    public void notesCardOpensNotesWhereANoteIsAddedAndTheItemComesBack() {
        post.get().findViewById(R.id.list_item_detail_header_notification_notes)
            .findViewById(R.id.layout_detail_notification_action_button).performClick();
        AppHost.idle();
        ShadowActivity.IntentForResult opened = shadowOf(post.get()).getNextStartedActivityForResult();
        assertEquals(EngageItemActionActivity.NOTES_REQUEST_CODE, opened.requestCode);
        post.pause().stop();

        Activity notes = AppHost.start(opened.intent);
        assertTrue(shown(notes).contains("Anna assigned this to Ben Okafor"));
        ((EditText) notes.findViewById(R.id.activity_notes_input)).setText("Call back on Monday");
        notes.findViewById(R.id.activity_notes_save).performClick();
        AppHost.waitFor(() -> AppHost.server().item("fb-3").getAsJsonObject("falcon").get("notes").getAsString()
                .equals("Anna assigned this to Ben Okafor\nCall back on Monday"));
        assertTrue(shown(notes).contains("Anna assigned this to Ben Okafor\nCall back on Monday"));
        notes.finish();

        ShadowActivity notesShadow = shadowOf(notes);
        assertEquals(Activity.RESULT_OK, notesShadow.getResultCode());
        shadowOf(post.get()).receiveResult(opened.intent, notesShadow.getResultCode(), notesShadow.getResultIntent());
        post.start().resume();
        post.get().onBackPressed();

        EngageItem returned = (EngageItem) shadowOf(post.get()).getResultIntent()
                .getSerializableExtra(EngageItemActionActivity.ARG_ITEM);
        assertEquals("Anna assigned this to Ben Okafor\nCall back on Monday", returned.getFalcon().getNotes());
    }

    private static String shown(Activity activity) {
        return String.join("|", AppHost.texts(activity.getWindow().getDecorView()));
    }
}
