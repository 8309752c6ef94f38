/*
 * Screen that displays an item's notes text and appends new notes to it. onCreate reads the item
 * from the intent and draws its notes. Each save sends the trimmed note through
 * EngageItemActionUtils, clears the input, redraws the notes and sets the activity result to the
 * changed item. Request errors arrive through onEvent.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.SnackbarBuilder;

/**
 * Shows the notes of an item and adds new ones. The item, with its notes updated, goes back to
 * the caller under ARG_ITEM.
 */
public class NotesActivity extends BaseActivity {

    private EngageItem mItem;

    private TextView mTVNotes;
    private EditText mETNote;

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return TrackingEnums.ScreenName.NOTES;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_notes;
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.notes_title));

        // The caller must pass the item under ARG_ITEM, because showNotes reads its falcon notes
        // straight away.
        mItem = (EngageItem) getIntent().getSerializableExtra(EngageItemActionActivity.ARG_ITEM);

        mTVNotes = findViewById(R.id.activity_notes_text);
        mETNote = findViewById(R.id.activity_notes_input);
        Button btnSave = findViewById(R.id.activity_notes_save);
        btnSave.setOnClickListener(v -> saveNote());

        showNotes();
    }

    private void saveNote() {
        String note = mETNote.getText().toString().trim();
        // Input that is empty or only whitespace after trimming is ignored, so no request is sent.
        if (TextUtils.isEmpty(note)) {
            return;
        }
        // Stores the note on the server and appends it to the item's notes at once.
        EngageItemActionUtils.addNote(mItem, note);
        mETNote.setText("");
        showNotes();

        // The result is set on every save but the activity keeps running, so the caller gets the
        // item as of the last save when the user leaves.
        Intent intent = new Intent();
        intent.putExtra(EngageItemActionActivity.ARG_ITEM, mItem);
        setResult(RESULT_OK, intent);
    }

    private void showNotes() {
        String notes = mItem.getFalcon().getNotes();
        // A null or empty notes string shows the placeholder text instead.
        mTVNotes.setText(TextUtils.isEmpty(notes) ? getString(R.string.notes_empty) : notes);
    }

    @Override
    public void onEvent(CoreErrorEvent event) {
        // Adding a note failed
        if (event.getRequestId() == CoreErrorEvent.REQUEST_ADDNOTETOENGAGEITEM) {
            // Theme 1 gives the error background; the bar is short and carries the dismissing X
            // action.
            SnackbarBuilder.buildSnackbar(getRootView(), getString(R.string.error_actionfailed), Snackbar.LENGTH_SHORT, 1).show();
        }
        // Every error, the note failure included, is also handed to ErrorManager.
        ErrorManager.onError(event, this, getRootView());
    }
}
