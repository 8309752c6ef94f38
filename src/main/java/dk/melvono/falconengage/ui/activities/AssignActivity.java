/*
 * Lets the user assign an engage item in one of two ways: to a single user or team, or by email to
 * users and free addresses with a subject and a note. onCreate reads the item from the intent,
 * records the assignee id it started with, builds the two tabs and their token fields, and wires
 * token listeners and text watchers that update the selection fields and invalidate the options
 * menu. onPrepareOptionsMenu then enables the assign action only when the selected tab's inputs
 * are complete. Choosing assign saves the item's state, shows progress and sends the request. The
 * onEvent handlers either add a note and call finishDelayed, or restore the saved state and show
 * an error. finish returns RESULT_OK with the new assignee only when it differs from the starting
 * one.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDimen;
import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.tokenautocomplete.TokenCompleteTextView;

import dk.melvono.falconcore.models.Assignable;
import dk.melvono.falconcore.models.Lookup;
import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.models.User;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.AssignPostToUserEvent;
import dk.melvono.falconengage.network.event.AssignToEmailEvent;
import dk.melvono.falconengage.network.event.UnassignPostEvent;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.adapters.assign.AssignAutocompleteAdapter;
import dk.melvono.falconengage.ui.adapters.assign.AssignAutocompleteItem;
import dk.melvono.falconengage.ui.adapters.assignuser.AssignUserAutocompleteAdapter;
import dk.melvono.falconengage.ui.adapters.assignuser.AssignUserAutocompleteItem;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.ui.widget.AssignCompletionView;
import dk.melvono.falconengage.ui.widget.AssignUserCompletionView;
import dk.melvono.falconengage.ui.widget.NotificationCard;
import dk.melvono.falconengage.ui.widget.ProgressView;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.SnackbarBuilder;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the tab listener in onCreate, so onTabSelected is the single place that
 * swaps which inputs are visible and which token listener is attached.
 */
public class AssignActivity extends BaseActivity implements TabLayout.OnTabSelectedListener
{

    /**
     * Extra key for the assignee id after the change, put into the result intent by finish only
     * when the assignee changed.
     */
    public static final  String RESULT_ASSIGNEE_ID = "result_assignee_id";
    /**
     * Extra key for the item id, sent together with RESULT_ASSIGNEE_ID.
     */
    public static final  String RESULT_ITEM_ID     = "result_item_id";
    /**
     * Bundle key that keeps the starting assignee id across recreation, so finish compares against
     * the same value it started with.
     */
    private static final String ARG_CURRENT_ASSIGNEE_ID = "arg_current_assignee_id";
    /**
     * Tab positions follow the order the tabs are added in onCreate, user first and email second;
     * they are matched against both getSelectedTabPosition and Tab.getPosition.
     */
    private static final int     TAB_USER  = 0;
    private static final int     TAB_EMAIL = 1;
    @BindView(R.id.activity_assign_to_email) AssignCompletionView mAssignCompletionView;
    @BindView(R.id.activity_assign_to_user) AssignUserCompletionView mAssignUserCompletionView;
    @BindView(R.id.activity_assign_progressView) ProgressView mProgressView;
    @BindView(R.id.activity_assign_subject) EditText mSubjectView;
    @BindView(R.id.activity_assign_note) EditText mNoteView;
    @BindView(R.id.activity_assign_notification_assigned) NotificationCard mAssignedCard;
    @BindView(R.id.activity_assign_tabs) TabLayout mTabLayout;
    @BindView(R.id.activity_assign_sepLine_assign_to_user) View mAssignToUserSepLine;
    @BindView(R.id.activity_assign_sepLine_assign_to_email) View mMailToViewSepLine;
    @BindView(R.id.activity_assign_sepLine_subject) View mSubjectViewSepLine;
    @BindDimen(R.dimen.avatar_size) int mAvatarSize;
    /**
     * Selection of the email tab, split by token type into free addresses and user ids; the
     * listener keeps each list free of duplicates, and both lists are passed to assignToEmail.
     */
    private final List<String>         mAssignEmails      = new ArrayList<>();
    private final List<String>         mAssignEmailUserIds = new ArrayList<>();
    private       EngageItem           mItem;
    /**
     * Attached to the email field only while the email tab is shown; onTabSelected sets it to null
     * otherwise.
     */
    private TokenCompleteTextView.TokenListener<AssignAutocompleteItem> mailToViewTokenListener;
    /**
     * The single user or team chosen in the user tab; null means nothing is chosen, which keeps
     * the assign action disabled. Its name is also read when the assign succeeds.
     */
    private       AssignUserAutocompleteItem mSelectedUserToken;
    private TokenCompleteTextView.TokenListener<AssignUserAutocompleteItem> assignToUserTokenListener;
    /**
     * Assignee id at the time the screen opened; finish compares the item's current assignee
     * against it.
     */
    private String mCurrentAssigneeId;


    @Override protected TrackingEnums.ScreenName getScreenName()
    {
        return TrackingEnums.ScreenName.ASSIGN;
    }

    @Override public ProgressView getProgressView()
    {
        return mProgressView;
    }


    @Override protected int getContentViewRes()
    {
        return R.layout.activity_assign;
    }

    @Override public int getRootViewId()
    {
        return R.id.coordinator;
    }


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Show the back arrow
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.assign_title));

        // The code below dereferences the item without a check, so the caller must always pass it
        // under this key.
        mItem = (EngageItem)getIntent().getSerializableExtra("arg_item");

        // Restore the assignee id from saved state, else take the item's current one
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_CURRENT_ASSIGNEE_ID))
        {
            mCurrentAssigneeId = savedInstanceState.getString(ARG_CURRENT_ASSIGNEE_ID);
        }
        else
        {
            mCurrentAssigneeId = mItem.getFalcon().getAssigneeId();
        }

        TabLayout.Tab assignToUserTab = mTabLayout.newTab();
        TabLayout.Tab assignToEmailTab = mTabLayout.newTab();
        assignToUserTab.setText(getString(R.string.assign_tab_user));
        assignToEmailTab.setText(getString(R.string.assign_tab_email));
        // The listener is registered only after this tab has been selected, so no onTabSelected
        // call happens here; the explicit call at the end of onCreate does the tab setup.
        mTabLayout.addTab(assignToUserTab, true);
        mTabLayout.addTab(assignToEmailTab);
        mTabLayout.addOnTabSelectedListener(this);

        // Apply to users
        AssignUserAutocompleteAdapter assignAutocompleteAdapter =
                new AssignUserAutocompleteAdapter(this, initializeAutocompleteData());
        // No best guess, no duplicates and a limit of one token, so the user tab can hold at most
        // one user or team at a time.
        mAssignUserCompletionView.performBestGuess(false);
        mAssignUserCompletionView.allowDuplicates(false);
        mAssignUserCompletionView.setTokenLimit(1);
        mAssignUserCompletionView.setAdapter(assignAutocompleteAdapter);
        // Adding a token stores it and moves focus to the note, and removing it clears the
        // selection; both invalidate the menu so onPrepareOptionsMenu recomputes whether assign is
        // allowed.
        assignToUserTokenListener = new TokenCompleteTextView.TokenListener<AssignUserAutocompleteItem>()
        {
            @Override public void onTokenAdded(AssignUserAutocompleteItem token)
            {
                mSelectedUserToken = token;
                mAssignUserCompletionView.clearFocus();
                mNoteView.requestFocus();
                supportInvalidateOptionsMenu();
            }


            @Override public void onTokenRemoved(AssignUserAutocompleteItem token)
            {
                mSelectedUserToken = null;
                supportInvalidateOptionsMenu();
            }
        };

        // Apply to Emails
        AssignAutocompleteAdapter adapter = new AssignAutocompleteAdapter(this, initializeTokenData());
        mAssignCompletionView.performBestGuess(false);
        // A typed space ends the current token, so several addresses can be entered one after
        // another.
        mAssignCompletionView.setSplitChar(' ');
        mAssignCompletionView.allowDuplicates(false);
        mAssignCompletionView.setAdapter(adapter);

        // Sorts each token by type into the email list or the user-id list; a token of any other
        // type changes neither list but still invalidates the menu.
        mailToViewTokenListener = new TokenCompleteTextView.TokenListener<AssignAutocompleteItem>()
        {
            @Override public void onTokenAdded(AssignAutocompleteItem token)
            {
                if (token.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.EMAIL)
                {
                    // The contains check keeps the list unique, so two tokens with the same
                    // address give one entry.
                    if (!mAssignEmails.contains(token.getEmail()))
                    {
                        mAssignEmails.add(token.getEmail());
                    }
                }
                else if (token.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.USER)
                {
                    if (!mAssignEmailUserIds.contains(token.getId()))
                    {
                        mAssignEmailUserIds.add(token.getId());
                    }
                }
                supportInvalidateOptionsMenu();
            }


            @Override public void onTokenRemoved(AssignAutocompleteItem token)
            {
                if (token.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.EMAIL)
                {
                    // List.remove(Object) drops the first match only, which is enough because adds
                    // never insert a duplicate.
                    mAssignEmails.remove(token.getEmail());
                }
                else if (token.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.USER)
                {
                    mAssignEmailUserIds.remove(token.getId());
                }
                supportInvalidateOptionsMenu();
            }
        };


        // The card is hidden and the selection cleared at once, without waiting for the unassign
        // request to finish. Clearing the user field also re-evaluates the assign action.
        mDisposables.add(mAssignedCard.actionButtonClicks().subscribe(unit ->
                                                                      {
                                                                          EngageItemActionUtils.unassign(mItem);
                                                                          mSelectedUserToken = null;
                                                                          mAssignUserCompletionView.clear();
                                                                          mAssignedCard.setVisibility(View.GONE);
                                                                      }));

        // The subject and the note are required in the email tab, so each edit re-evaluates the
        // assign action.
        mDisposables.add(RxTextView.textChanges(mSubjectView).subscribe(text -> supportInvalidateOptionsMenu()));
        mDisposables.add(RxTextView.textChanges(mNoteView).subscribe(text -> supportInvalidateOptionsMenu()));

        // Shows or hides the card to match the item's current assignment before the first tab
        // setup.
        updateAssignedCard();

        // Needed because the listener missed the initial selection; this call hides the email
        // inputs, attaches the user listener and invalidates the menu.
        onTabSelected(assignToUserTab);
    }


    /**
     * Fills the card from the current assignee. It looks the id up as a user first and, only if no
     * name is found, as a team. The card stays visible whenever the item is assigned, with
     * fallback text if neither lookup gives a name.
     */
    private void updateAssignedCard()
    {
        // Mark assigned user
        if (EngageItemUtils.isAssigned(mItem))
        {
            String assigneeId = mItem.getFalcon().getAssigneeId();
            String name = Utils.findUserNameFromIdAndChannel(assigneeId, mItem.getChannelId());


            if (!TextUtils.isEmpty(name))
            {   // We have a user, now get the picture
                // Index 0 is used as an image URL and index 1 as an id that is turned into a
                // profile picture URL; the code expects at least two entries.
                String[] results = Utils.findImageResourcesFromId(assigneeId);
                if (!TextUtils.isEmpty(results[0]))
                {
                    // Spaces are encoded as %20 so the string loads as a URL.
                    mAssignedCard.loadAvatar(results[0].replace(" ", "%20"));
                }
                else if (!TextUtils.isEmpty(results[1]))
                {
                    // The picture is requested as a square of mAvatarSize pixels on each side.
                    mAssignedCard.loadAvatar(dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(results[1],
                                                                                      mAvatarSize,
                                                                                      mAvatarSize));
                }
                else
                { // Default avatar
                    mAssignedCard.loadAvatarDefault();
                }
            }
            else
            {   // Maybe it's a team
                name = Utils.findTeamNameFromIdAndChannel(assigneeId, mItem.getChannelId());
                if (!TextUtils.isEmpty(name))
                {
                    mAssignedCard.loadAvatar(R.drawable.ic_team_thumbnail);
                }
            }


            if (!TextUtils.isEmpty(name))
            {
                // Joins the resource text, a space and the found name, for example the resource
                // text followed by " Anna" when the name is Anna.
                mAssignedCard.setText(getString(R.string.assign_assigned_to).concat(" ").concat(name));
            }
            else
            {
                mAssignedCard.setText(getString(R.string.detail_stats_assigned_to_default));
            }
            mAssignedCard.setVisibility(View.VISIBLE);
        }
        else
        {
            mAssignedCard.setVisibility(View.GONE);
        }
    }

    /** Inflate the menu; this adds items to the action bar if it is present. */
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_assign, menu);
        // Returning true keeps the inflated menu shown; whether it is enabled is decided in
        // onPrepareOptionsMenu.
        return true;
    }

    /** Enable/disable options menu items based on state */
    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after every supportInvalidateOptionsMenu call. For example, in the email tab
        // with one address, subject "Hi" and a note of only spaces, the trimmed note is empty, so
        // assign stays disabled.
        MenuItem assignMenuItem = menu.findItem(R.id.action_assign);

        boolean valid = false;
        switch (mTabLayout.getSelectedTabPosition())
        {
            case TAB_USER:
                valid = mSelectedUserToken != null;
                break;

            case TAB_EMAIL:
                valid = !mAssignEmails.isEmpty() || !mAssignEmailUserIds.isEmpty();
                valid = valid && !mSubjectView.getText().toString().trim().isEmpty();
                valid = valid && !mNoteView.getText().toString().trim().isEmpty();
                break;

            // Covers the case where no tab is selected, when getSelectedTabPosition returns -1.
            default:
                valid = false;
                break;
        }

        assignMenuItem.setEnabled(valid);

        return true;
    }


    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_assign:
                // The saved state is what the error handler restores and the success handlers
                // clear, so it must be taken before any request is sent.
                mItem.saveState();
                // Shown before the request, which may fail at once (offline) and hide it again.
                hideKeyboard();
                showProgress();

                // The note is sent as typed; only the validity checks use the trimmed text.
                String furtherinfo = mNoteView.getText().toString();
                switch (mTabLayout.getSelectedTabPosition())
                {

                    case TAB_USER:
                        if (mSelectedUserToken != null)
                        {
                            String id = mSelectedUserToken.getId();
                            boolean isTeam = mSelectedUserToken.getType() == AssignUserAutocompleteItem.Type.TEAM;

                            // If this is not a team, find the user UUID
                            if (!isTeam)
                            {
                                // User tokens carry an id that is mapped to a UUID through the
                                // item's channel, while team ids are sent unchanged.
                                id = Utils.findUserUuidFromIdAndChannel(id, mItem.getChannelId());
                            }

                            EngageItemActionUtils.assignToUser(mItem, id, isTeam, furtherinfo);
                        }

                        break;

                    case TAB_EMAIL:
                        String subject = mSubjectView.getText().toString().trim();
                        String message = mNoteView.getText().toString().trim();

                        // Repeats the same conditions as onPrepareOptionsMenu before sending.
                        if ((mAssignEmails.size() > 0 || mAssignEmailUserIds.size() > 0) &&
                            !TextUtils.isEmpty(subject) &&
                            !TextUtils.isEmpty(message))
                        {
                            EngageItemActionUtils.assignToEmail(mItem,
                                                                subject,
                                                                furtherinfo,
                                                                mAssignEmailUserIds,
                                                                mAssignEmails);
                        }
                        break;
                }
                break;
        }
        // The superclass is called for every item, including the two handled above, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override protected void onSaveInstanceState(Bundle outState)
    {
        // Only the starting assignee id is saved; the item itself comes from the intent again on
        // recreation.
        outState.putString(ARG_CURRENT_ASSIGNEE_ID, mCurrentAssigneeId);
        super.onSaveInstanceState(outState);
    }


    @Override public void finish()
    {
        String newId = mItem.getFalcon().getAssigneeId();
        // TextUtils.equals treats two nulls as equal. Opening an unassigned item (null) and
        // assigning "u1" sets the result; with no change, setResult is not called and the caller
        // gets the default RESULT_CANCELED.
        if (!TextUtils.equals(mCurrentAssigneeId, newId))
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_ASSIGNEE_ID, newId);
            returnIntent.putExtra(RESULT_ITEM_ID, mItem.getFalcon().getId());
            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
    }

    /**
     * Builds the autocomplete data from the teams and users assignable in the item's channel.
     *
     * @return the autocompletedata
     */
    public AssignUserAutocompleteItem[] initializeAutocompleteData()
    {
        // The channel must have an Assignable, as its arrays are read without a check. Teams fill
        // the first slots and users follow, so 2 teams and 3 users give a length of 5 with users
        // at indices 2 to 4.
        Assignable assignable = Utils.findAssignableFromChannelId(mItem.getChannelId());
        Lookup[] lookupTeams = assignable.getTeams();
        Lookup[] lookupUsers = assignable.getUsers();

        AssignUserAutocompleteItem[] data =
                new AssignUserAutocompleteItem[lookupTeams.length + lookupUsers.length];


        // Add teams
        for (int i = 0; i < lookupTeams.length; i++)
        {
            Lookup team = lookupTeams[i];
            Team t = App.data.getTeam(team.getKey());
            if (t != null)
            {
                // Prefers the cached team and falls back to the lookup's key and value when
                // App.data has no entry for it.
                data[i] = new AssignUserAutocompleteItem(t.getId(), t.getName());
            }
            else
            {
                data[i] = new AssignUserAutocompleteItem(team.getKey(), team.getValue());
            }
        }
        // Add users
        for (int i = 0; i < lookupUsers.length; i++)
        {
            Lookup lookUser = lookupUsers[i];
            User user = App.data.getUser(lookUser.getKey());
            if (user != null)
            {
                boolean isAdmin = user.isAdmin();
                data[lookupTeams.length +
                     i] = new AssignUserAutocompleteItem(user.getId(),
                                                         user.getName(),
                                                         user.getProfilePicture(),
                                                         user.getFbId(),
                                                         isAdmin);
            }
            else
            {
                // Users missing from App.data get their lookup key and value, no picture or
                // picture id, and admin set to false.
                data[lookupTeams.length + i] = new AssignUserAutocompleteItem(lookUser.getKey(),
                                                                              lookUser.getValue(),
                                                                              null,
                                                                              null,
                                                                              false);
            }
        }

        return data;
    }

    public AssignAutocompleteItem[] initializeTokenData()
    {
        // Offers every user of the user environment, with no channel filter, and a null last
        // argument for each item.
        User[] users = App.data.getUserEnvironment().getUsers();
        AssignAutocompleteItem[] data = new AssignAutocompleteItem[users.length];


        for (int i = 0; i < users.length; i++)
        {
            User u = users[i];
            data[i] = new AssignAutocompleteItem(u.getId(), u.getName(), u.getProfilePicture(), u.getFbId(), null);
        }

        return data;
    }

    /**
     * Hides the other tab's inputs, clears the field being shown and attaches only its own token
     * listener, so edits in the hidden field cannot change the state. The note field is shared and
     * never cleared here. Ends by invalidating the menu for the new tab.
     */
    @Override public void onTabSelected(TabLayout.Tab tab)
    {
        switch (tab.getPosition())
        {
            case TAB_USER:
                mAssignCompletionView.setVisibility(View.GONE);
                mMailToViewSepLine.setVisibility(View.GONE);
                mSubjectView.setVisibility(View.GONE);
                mSubjectViewSepLine.setVisibility(View.GONE);

                // Reset directly because the user field has no listener attached at this point,
                // either on the first call or after the email tab detached it.
                mSelectedUserToken = null;
                mAssignUserCompletionView.clear();
                mAssignUserCompletionView.setTokenListener(assignToUserTokenListener);
                mAssignUserCompletionView.setVisibility(View.VISIBLE);
                mAssignToUserSepLine.setVisibility(View.VISIBLE);

                mNoteView.clearFocus();
                mAssignUserCompletionView.requestFocus();
                mAssignCompletionView.setTokenListener(null);
                break;

            case TAB_EMAIL:
                mAssignUserCompletionView.setVisibility(View.GONE);
                mAssignToUserSepLine.setVisibility(View.GONE);

                mAssignCompletionView.requestFocus();
                mAssignCompletionView.clear();
                // The subject is cleared on each switch to the email tab, while the note text is
                // kept.
                mSubjectView.setText("");

                mAssignCompletionView.setTokenListener(mailToViewTokenListener);

                mAssignCompletionView.setVisibility(View.VISIBLE);
                mMailToViewSepLine.setVisibility(View.VISIBLE);
                mSubjectView.setVisibility(View.VISIBLE);
                mSubjectViewSepLine.setVisibility(View.VISIBLE);

                mNoteView.clearFocus();
                mSubjectView.clearFocus();
                mAssignCompletionView.requestFocus();
                mAssignUserCompletionView.setTokenListener(null);
                break;
        }

        supportInvalidateOptionsMenu();
    }


    /**
     * Nothing to undo; the next onTabSelected resets the inputs it shows.
     */
    @Override public void onTabUnselected(TabLayout.Tab tab)
    {
    }


    /**
     * Reselecting keeps the current inputs as they are.
     */
    @Override public void onTabReselected(TabLayout.Tab tab)
    {
    }


    /**
     * Shows a short error snackbar for the assign, unassign and email requests. The progress view
     * is hidden for all of them except unassign, which never showed it. For every error, whatever
     * its request id, the saved item state is restored, the card refreshed and the error handed to
     * ErrorManager.
     */
    @Override public void onEvent(CoreErrorEvent error)
    {
        switch (error.getRequestId())
        {
            case CoreErrorEvent.REQUEST_ASSIGNPOSTTOUSERENGAGEITEM:
                hideProgress();
                SnackbarBuilder.buildSnackbar(getRootView(),
                                              getString(R.string.error_actionfailed),
                                              Snackbar.LENGTH_SHORT,
                                              1).show();
                break;

            case CoreErrorEvent.REQUEST_UNASSIGNPOSTENGAGEITEM:
                SnackbarBuilder.buildSnackbar(getRootView(),
                                              getString(R.string.error_actionfailed),
                                              Snackbar.LENGTH_SHORT,
                                              1).show();
                break;

            // Like assigning to a user, these requests hide the progress view.
            case CoreErrorEvent.REQUEST_ASSIGNTOEMAILENGAGEITEM:
            case CoreErrorEvent.REQUEST_ASSIGNTICKETENGAGEITEM:
                hideProgress();
                SnackbarBuilder.buildSnackbar(getRootView(),
                                              getString(R.string.error_actionfailed),
                                              Snackbar.LENGTH_SHORT,
                                              1).show();
                break;
        }

        mItem.restoreSavedState();
        updateAssignedCard();
        ErrorManager.onError(error, this, getRootView());
    }

    /**
     * On success, clears the saved state and posts a note built from the format string with the
     * current user's name and the assignee name. A non-empty note is appended after ": ", so "call
     * back" ends the note with ": call back". It then shows a snackbar and calls finishDelayed.
     */
    public void onEvent(AssignPostToUserEvent assignEvent)
    {
        mItem.clearSavedState();
        String userNameAssignedTo = mSelectedUserToken.getName();
        String furtherInfo = mNoteView.getText().toString();
        String assignedNote = String.format(getString(R.string.assign_assigned_note),
                                            App.data.getUserEnvironment().getName(),
                                            userNameAssignedTo);

        if (!TextUtils.isEmpty(furtherInfo))
        {
            assignedNote = assignedNote.concat(": ").concat(furtherInfo);
        }

        EngageItemActionUtils.addNote(mItem, assignedNote);

        SnackbarBuilder.buildSnackbar(findViewById(R.id.coordinator),
                                      getString(R.string.assign_assigned_to).concat(" ").concat(userNameAssignedTo),
                                      Snackbar.LENGTH_SHORT,
                                      2).show();

        finishDelayed();
    }

    /**
     * Only confirms and calls finishDelayed; unlike the user path, it adds no note and leaves the
     * saved state as it is.
     */
    public void onEvent(AssignToEmailEvent emailEvent)
    {
        SnackbarBuilder.buildSnackbar(findViewById(R.id.coordinator),
                                      getString(R.string.assign_email_sent),
                                      Snackbar.LENGTH_SHORT,
                                      2).show();
        finishDelayed();
    }


    /**
     * Clears the saved state taken before the item changed, so a later error does not roll it
     * back.
     */
    public void onEvent(UnassignPostEvent unassignEvent)
    {
        mItem.clearSavedState();
    }


    public void onEvent(OnEngageItemStateChangeEvent event)
    {
        // Reacts only to ASSIGNED state changes for this same item, refreshing the card when the
        // assignee changes elsewhere.
        if (event.getState() == OnEngageItemStateChangeEvent.STATE_ASSIGNED &&
            EngageItemUtils.equals(mItem, event.getItem()))
        {
            updateAssignedCard();
        }
    }
}
