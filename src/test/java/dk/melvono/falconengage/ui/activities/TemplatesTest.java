/*
 * Checks the reply-template dialog in PostActivity. The tests open it, choose a template, and look
 * at what ends up in the input or in the conversation. Two fragment lookups are used: the template
 * list is a support DialogFragment tagged "dialog", and the WhatsApp confirmation is a framework
 * DialogFragment tagged "whatsappdialog". The WhatsApp test really sends a message to the wa-2
 * item. The @After method removes it from that item again.
 */
package dk.melvono.falconengage.ui.activities;

import static dk.melvono.falconengage.ui.activities.Conversations.messagesUnder;
import static dk.melvono.falconengage.ui.activities.Conversations.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import apphost.AppHost;
import dk.melvono.falconengage.R;

/** Answering from templates: the reply templates of the item's channel and team, and WhatsApp's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TemplatesTest {

    /**
     * This must match the template's text exactly. It is looked for in the confirmation box, in
     * the stored messages and on screen.
     */
    private static final String FOLLOW_UP = "Hi! We are following up on your question to Nordlys Support. Reply to this message to continue.";

    @After
    public void takeOutWhatTheTestAdded() {
        // Runs after every test, including those that send nothing. This keeps the message sent in
        // the WhatsApp test out of the next run of wa-2.
        Conversations.removeUnder("wa-2", FOLLOW_UP);
    }

    @Test
    public void aReplyTemplateOfTheChannelAndTeamFillsTheInput() {
        AppHost.launchAndSignIn("ben");
        Activity post = open(PostActivity.class, "fb-1", null).get();
        View templates = openTemplates(post);
        assertTrue(AppHost.texts(templates).contains("Thanks"));
        // "DM us" is present in the server data but must not be offered for fb-1's channel and
        // team, so its absence is asserted.
        assertFalse(AppHost.texts(templates).contains("DM us"));

        AppHost.tap(AppHost.viewShowing(templates, "Opening hours"));
        assertEquals("Our shops are open Monday to Saturday, 10-18.",
                ((EditText) post.findViewById(R.id.layout_newcommentreply_newComment)).getText().toString());
        // After a template is chosen, the list dialog is either gone from the fragment manager or
        // no longer added.
        assertTrue(dialog(post) == null || !dialog(post).isAdded());
    }

    @Test
    public void aWhatsappTemplateIsSentAfterConfirming() {
        AppHost.launchAndSignIn("anna");
        Activity post = open(PostActivity.class, "wa-2", null).get();
        View templates = openTemplates(post);
        // The customer last wrote four days ago: the reply template cannot be chosen.
        AppHost.tap(AppHost.viewShowing(templates, "Order status"));
        // Tapping a template that cannot be chosen leaves the list dialog open. This is the
        // opposite of the fb-1 case above.
        assertTrue(dialog(post).isAdded());

        AppHost.tap(AppHost.viewShowing(templates, "Follow up"));
        // Unlike the list, this dialog is found through the framework fragment manager, so it is
        // cast to android.app.DialogFragment.
        android.app.DialogFragment confirm = (android.app.DialogFragment) post.getFragmentManager().findFragmentByTag("whatsappdialog");
        View box = confirm.getDialog().getWindow().getDecorView();
        assertTrue(AppHost.texts(box).contains(FOLLOW_UP));
        AppHost.tap(box.findViewById(R.id.fragment_whatsapp_confirmdialog_template_send));
        // The test waits first for the server to hold the message, then for the dialog to close,
        // and only then for the message to show in the post.
        AppHost.waitFor(() -> messagesUnder("wa-2").contains(FOLLOW_UP));
        AppHost.waitFor(() -> !confirm.isAdded());
        Conversations.waitShown(post, FOLLOW_UP);
    }

    @Test
    public void templatesOpenedAgainOnAWhatsappItemShowEachTemplateOnce() {
        AppHost.launchAndSignIn("anna");
        Activity post = open(PostActivity.class, "wa-2", null).get();
        View first = openTemplates(post);
        AppHost.waitFor(() -> AppHost.texts(first).contains("Follow up"));
        // The list is fully loaded before it is dismissed, so that the second open starts from a
        // list that was already filled once.
        dialog(post).dismiss();
        // The button takes one tap in 500 ms.
        long next = System.currentTimeMillis() + 500;
        AppHost.waitFor(() -> System.currentTimeMillis() > next);

        View templates = openTemplates(post);
        AppHost.waitFor(() -> AppHost.texts(templates).contains("Follow up"));
        // Reopening must not add the same templates a second time, so "Order status" has to appear
        // exactly once.
        assertEquals(1, Collections.frequency(AppHost.texts(templates), "Order status"));
    }

    /**
     * Taps the templates button, takes the dialog's window, and waits until it shows more than one
     * text before returning it. Callers can then look up templates by text straight away. The
     * method expects the "dialog" fragment to exist right after the tap; otherwise dialog()
     * returns null and the next line throws.
     */
    private static View openTemplates(Activity post) {
        AppHost.tap(post.findViewById(R.id.layout_newcommentreply_templates));
        View templates = dialog(post).getDialog().getWindow().getDecorView();
        AppHost.waitFor(() -> AppHost.texts(templates).size() > 1);
        return templates;
    }

    /**
     * Returns null when no fragment has the "dialog" tag. The activity must be an
     * AppCompatActivity, or the cast fails.
     */
    private static DialogFragment dialog(Activity post) {
        return (DialogFragment) ((AppCompatActivity) post).getSupportFragmentManager().findFragmentByTag("dialog");
    }
}
