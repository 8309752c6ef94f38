/*
 * Inflates three of the app's layouts under the app theme and checks that the custom widgets in
 * them show what those layouts set. This covers the swipe action's text, colour and icon, the
 * assign card's action text and colour with no text, and the notes card's text. Because each value
 * is read by its styleable index, a mix-up would show one attribute's value in another's place and
 * fail these checks.
 */
package dk.melvono.falconengage.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.melvono.falconengage.R;

/**
 * The widgets read their XML attributes through their R.styleable indexes, so each value must land
 * in its own place. Inflates rows and screens that set those attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutsTest {

    @Test
    public void widgetsShowTheAttributesTheirLayoutsSet() {
        // The theme wrapper lets theme attributes referenced by the layouts resolve during
        // inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A detached parent, passed with attachToRoot false, gives each root its layout params
        // without attaching it.
        ViewGroup parent = new FrameLayout(context);

        // SwipeActionView: icon, text, text colour
        View row = inflater.inflate(R.layout.list_item_engagefeed, parent, false);
        TextView delete = row.findViewById(R.id.list_item_engagefeed_action_delete).findViewById(R.id.swipe_action_text);
        assertEquals(context.getString(R.string.swipe_label_delete), delete.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.FS_White), delete.getCurrentTextColor());
        // Index 1 of getCompoundDrawables is the top drawable, so the icon sits above the text.
        assertNotNull(delete.getCompoundDrawables()[1]);

        // NotificationCard: the assign screen's card has only an action text in its colour
        View assign = inflater.inflate(R.layout.activity_assign, parent, false);
        View card = assign.findViewById(R.id.activity_assign_notification_assigned);
        TextView action = card.findViewById(R.id.layout_detail_notification_action_button);
        assertEquals(context.getString(R.string.assign_unassign), action.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.FS_Error), action.getCurrentTextColor());
        // The assign card sets no text, so its text view must be gone.
        assertEquals(View.GONE, card.findViewById(R.id.layout_detail_notification_text).getVisibility());

        // The notes card of a conversation has a text and an action
        View header = inflater.inflate(R.layout.list_item_detail_header, parent, false);
        View notes = header.findViewById(R.id.list_item_detail_header_notification_notes);
        TextView notesText = notes.findViewById(R.id.layout_detail_notification_text);
        assertEquals(context.getString(R.string.detail_notes_text), notesText.getText().toString());
        // The notes card sets a text, so the same text view must be visible and show it.
        assertEquals(View.VISIBLE, notesText.getVisibility());
    }
}
