/*
 * Shows a settings screen: a list with onboarding and logout entries below a header with the
 * user's name, avatar and role, plus spinners for switching organization and, for admins, team.
 * The header is built once from the app's user environment in onCreate. The organization spinner
 * is rebuilt each time alternate accounts arrive through the event handler, and onResume requests
 * them while none are known. Picking a different spinner entry stores a pending id and opens a
 * confirmation dialog. Its outcome returns as an OnAssumeUserEvent or OnChangeTeamEvent, which
 * sets hasTeamChanged; the caller receives that flag as a result extra.
 */
package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnAssumeUserEvent;
import dk.melvono.falconengage.events.OnChangeTeamEvent;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.adapters.settings.SettingsAdapter;
import dk.melvono.falconengage.ui.adapters.settings.SettingsItem;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.ui.fragments.ContextSwitchDialogFragment;
import dk.melvono.falconengage.ui.fragments.OnboardingFragment;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The overrides below supply BaseActivity with the screen name, the content layout and the root
 * view id.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Set by either change event when an organization or team switch went through; sent back as
     * the "hasTeamChanged" extra by finish and by the home button.
     */
    private boolean hasTeamChanged = false;

    private SettingsAdapter mAdapter;
    private ListView mListView;
    private View mListHeaderView;

    /**
     * orgId and teamId hold the organization and team in effect, as empty strings when the
     * environment has none; newOrgId and newTeamId hold the ids picked in a spinner while the
     * dialog's outcome is pending.
     */
    private String orgId;
    private String teamId;
    private String newOrgId;
    private String newTeamId;

    /**
     * Header labels with the names of the chosen organization and team; they change as soon as a
     * spinner entry is picked, before the switch is confirmed.
     */
    private TextView invisibleTeamText;
    private TextView invisibleOrgText;

    private Spinner contextSwitchSpinner;
    private Spinner orgSwitchSpinner;

    /**
     * Each flag is cleared when its spinner's listener is attached, so the first onItemSelected
     * call, made for the spinner's initial selection, only sets the flag instead of opening a
     * dialog.
     */
    private boolean isOrgSwitchSpinnerInstantiated;
    private boolean isContextSwitchSpinnerInstantiated;

    /**
     * Filled only by onEvent(AlternateAccountInformationEvent) and read live by the organization
     * spinner's adapter; it is appended to but never cleared, so an empty list tells onResume that
     * no answer has arrived yet.
     */
    private List<AuthHelper.AlternateAccountInformation> assumableUsers = new ArrayList<>();

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return TrackingEnums.ScreenName.SETTINGS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settings_title));
        initResources();
        setupSettingsAdapter();
        // Assigned after setupSettingsAdapter has built the header, so the first
        // initOrgSwitchingSpinner runs with orgId still null and skips its selection search;
        // rebuilds triggered by the accounts event see the value set here.
        orgId = App.data.getUserEnvironment().getId();
        if (orgId == null) {
            orgId = "";
        }
        // Either a missing context switch or a missing team id maps to "", which the rest of the
        // screen treats as the "Admin" entry.
        if (App.data.getUserEnvironment().getContextSwitch() != null && App.data.getUserEnvironment().getContextSwitch().getTeamId() != null) {
            teamId = App.data.getUserEnvironment().getContextSwitch().getTeamId();
        } else {
            teamId = "";
        }
    }

    private void initResources() {
        mListView = findViewById(R.id.activity_settings_listview);
    }

    /**
     * Builds a three-row list: a section heading, then onboarding and logout. The header view is
     * attached to the list before the adapter is set.
     */
    private void setupSettingsAdapter() {
        mAdapter = new SettingsAdapter(this);
        ArrayList<SettingsItem> items = new ArrayList<>();

        // Others
        items.add(new SettingsItem(getString(R.string.settings_others)));
        items.add(new SettingsItem(getString(R.string.settings_onboarding), SettingsItem.SettingsItemAction.ONBOARDING, false));
        items.add(new SettingsItem(getString(R.string.settings_logout), SettingsItem.SettingsItemAction.LOGOUT, null, R.drawable.ic_logout));

        mAdapter.setData(items);
        addHeader();
        mListView.addHeaderView(mListHeaderView);
        mListView.setAdapter(mAdapter);

        // The header is list position 0, so adapter rows are shifted by one: tapping logout at
        // list position 3 reads adapter item 2. Taps on the header and on the section heading do
        // nothing.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position > 0) {
                SettingsItem item = mAdapter.getItem(position - 1);

                if (!item.isSection()) {
                    SettingsItem.SettingsItemAction action = item.getAction();

                    if (action.equals(SettingsItem.SettingsItemAction.LOGOUT)) {
                        TrackingManager.getInstance().trackSignOut();
                        AuthHelper.signOut(SettingsActivity.this);
                    } else if (action.equals(SettingsItem.SettingsItemAction.ONBOARDING)) {
                        OnboardingFragment fragment = OnboardingFragment.newInstance();
                        fragment.show(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        });
    }

    private void addHeader() {
        // Inflated with the list as parent but not attached to it; setupSettingsAdapter attaches
        // it through addHeaderView.
        mListHeaderView = LayoutInflater.from(this).inflate(R.layout.list_item_settings_header, mListView, false);
        invisibleTeamText = mListHeaderView.findViewById(R.id.list_item_settings_header_team_invisible_text);
        invisibleTeamText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
        Utils.setTextAppearance(invisibleTeamText, R.style.SettingsInvisibleText);

        invisibleOrgText = mListHeaderView.findViewById(R.id.list_item_settings_header_org_invisible_text);
        invisibleOrgText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
        Utils.setTextAppearance(invisibleOrgText, R.style.SettingsInvisibleText);

        TextView nameTextView = mListHeaderView.findViewById(R.id.list_item_settings_header_name_textview);
        nameTextView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
        nameTextView.setText((App.data.getUserEnvironment() == null || App.data.getUserEnvironment().getName() == null) ? "" : App.data.getUserEnvironment().getName());

        TextView titleTextView = mListHeaderView.findViewById(R.id.list_item_settings_header_title_textview);
        titleTextView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

        ImageView profileImageView = mListHeaderView.findViewById(R.id.list_item_settings_header_profile_picture);

        // 64 dp converted to pixels, used to size the stored picture and as the requested size of
        // the Facebook picture.
        final int px = (int) ScreenUtils.convertDpToPixel(64, App.getAppContext());

        // Avatar source in order of preference: the stored picture URL, then a picture built from
        // the Facebook id, then the bundled default avatar. Spaces in the stored URL are
        // percent-encoded for the request, and onlyScaleDown keeps a smaller picture at its own
        // size instead of enlarging it.
        if (!TextUtils.isEmpty(App.data.getUserEnvironment().getProfilePicture())) {
            String profilePicURL = App.data.getUserEnvironment().getProfilePicture();
            Picasso.get()
                    .load(profilePicURL.replace(" ", "%20"))
                    .placeholder(App.getDefaultAvatar())
                    .resize(px, px)
                    .onlyScaleDown()
                    .transform(new RoundedTransformation())
                    .into(profileImageView);
        } else if (!TextUtils.isEmpty(App.data.getUserEnvironment().getFbId())) {
            String avatarURL = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(App.data.getUserEnvironment().getFbId(), px, px);
            Picasso.get()
                    .load(avatarURL)
                    .placeholder(App.getDefaultAvatar())
                    .transform(new RoundedTransformation())
                    .into(profileImageView);
        } else {
            Picasso.get()
                    .load(R.drawable.ic_avatar)
                    .transform(new RoundedTransformation())
                    .into(profileImageView);
        }

        // Only admins get the role title, extra top padding and the team spinner; for everyone
        // else the title and the team-switch container are hidden. The null check keeps the team
        // spinner from being built twice.
        if (App.data.getUserEnvironment().isAdmin()) {
            titleTextView.setText(getString(R.string.profile_administrator));
            View textContainer = mListHeaderView.findViewById(R.id.list_item_settings_header_textContainer);
            textContainer.setPadding(0, (int) ScreenUtils.convertDpToPixel(10, this), 0, 0);

            if (contextSwitchSpinner == null) {
                initContextSwitchingSpinner();
            }
        } else {
            titleTextView.setVisibility(View.GONE);
            RelativeLayout relativeLayout = mListHeaderView.findViewById(R.id.list_item_settings_header_contentswitch_container);
            relativeLayout.setVisibility(View.GONE);
        }
        invisibleOrgText.setText(App.data.getUserEnvironment().getOrgName());

        // On first creation orgSwitchSpinner is still null here, so only the arrow is updated; the
        // spinner's enabled state is set when the accounts event calls this method again after
        // rebuilding it.
        determineOrgSwitchingEnability();
        initOrgSwitchingSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent only when nothing has been loaded, and only once the screen is on the
        // bus (super.onResume), so the answer is not lost. Results arrive through
        // onEvent(AlternateAccountInformationEvent), which appends them and rebuilds the spinner.
        if (assumableUsers.isEmpty()) { AuthHelper.getAlternateAccounts(); }
    }

    private void determineOrgSwitchingEnability() {
        // Switching needs at least two accounts, since with one the only choice is the current
        // one: with 1 account the arrow is hidden and the spinner disabled, with 2 both are
        // enabled. INVISIBLE keeps the arrow's space in the layout.
        boolean enabled = assumableUsers != null && assumableUsers.size() > 1;

        if (mListHeaderView != null) {
            View orgSwitchContainer = mListHeaderView.findViewById(R.id.list_item_settings_header_org_switch_container);
            ImageView arrow = orgSwitchContainer.findViewById(R.id.list_item_settings_header_org_arrowdown);
            arrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        if (orgSwitchSpinner != null) {
            orgSwitchSpinner.setEnabled(enabled);
        }
    }

    /**
     * Called from addHeader and again on each accounts event, so every call replaces the spinner's
     * adapter and its listener.
     */
    public void initOrgSwitchingSpinner() {
        orgSwitchSpinner = mListHeaderView.findViewById(R.id.list_item_settings_header_org_spinner);

        // The adapter reads assumableUsers directly and ignores data-set observers, so it never
        // notifies the spinner; new accounts show up only because a fresh adapter is set on each
        // rebuild. Every getView and getDropDownView call inflates a new view instead of reusing
        // convertView.
        SpinnerAdapter adapter = new SpinnerAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) { }
            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) { }
            @Override public int getCount() { return assumableUsers == null || assumableUsers.size() <= 0 ? 0 : assumableUsers.size(); }
            @Override public AuthHelper.AlternateAccountInformation getItem(int position) { return assumableUsers == null || assumableUsers.size() <= 0 ? null : assumableUsers.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override public boolean hasStableIds() { return true; }
            @Override public boolean isEmpty() { return assumableUsers != null && assumableUsers.size() <= 0; }
            @Override public int getItemViewType(int position) { return position; }
            @Override public int getViewTypeCount() { return 1; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AuthHelper.AlternateAccountInformation item = getItem(position);
                View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.spinner_list_item, parent, false);
                TextView textView = (TextView) view;
                textView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
                textView.setText(item != null && item.organizationName.length() > 0 ? item.organizationName : "");
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                AuthHelper.AlternateAccountInformation item = getItem(position);
                View view = LayoutInflater.from(SettingsActivity.this).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView textView = (TextView) view;
                textView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
                textView.setText(item != null && item.organizationName.length() > 0 ? item.organizationName : "");
                return view;
            }
        };

        orgSwitchSpinner.setAdapter(adapter);

        // The label falls back to the environment's organization name; if an account id matches
        // orgId, ignoring case, the spinner moves to the first match and that account's
        // organization name is shown instead.
        String orgName = App.data.getUserEnvironment().getOrgName();
        if (!TextUtils.isEmpty(orgId)) {
            boolean found = false;
            for (int i = 0; i < assumableUsers.size() && !found; i++) {
                if (assumableUsers.get(i).id.equalsIgnoreCase(orgId)) {
                    orgSwitchSpinner.setSelection(i);
                    orgName = assumableUsers.get(i).organizationName;
                    found = true;
                }
            }
        }

        // Reset right before the listener is attached, so the initial selection call is skipped
        // again after every rebuild.
        isOrgSwitchSpinnerInstantiated = false;
        orgSwitchSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Spinner inits when set up
                if (isOrgSwitchSpinnerInstantiated) {
                    AuthHelper.AlternateAccountInformation org = (AuthHelper.AlternateAccountInformation) adapter.getItem(position);
                    newOrgId = org.id;
                    String orgName = org.organizationName.length() > 0 ? org.organizationName : "";
                    invisibleOrgText.setText(orgName);

                    // The dialog receives both the current and the chosen organization id, plus
                    // the name to display.
                    Bundle args = new Bundle();
                    args.putString("fromOrgId", orgId);
                    args.putString("orgId", newOrgId);
                    args.putString("orgName", orgName);
                    ContextSwitchDialogFragment fragment = ContextSwitchDialogFragment.newInstance(args);
                    fragment.show(getSupportFragmentManager(), "orgdialog");

                } else {
                    isOrgSwitchSpinnerInstantiated = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                /* Do nothing */
            }
        });
        invisibleOrgText.setText(orgName);
    }

    public void initContextSwitchingSpinner() {
        contextSwitchSpinner = mListHeaderView.findViewById(R.id.list_item_settings_header_team_spinner);

        // The list starts with a synthetic "Admin" team whose id, org id and color are empty,
        // followed by the environment's teams in order, so environment team i sits at spinner
        // position i + 1; onEvent(OnChangeTeamEvent) relies on this offset.
        final ArrayList<Team> teamList = new ArrayList<>();
        Team team = new Team();
        team.setName("Admin");
        team.setOrgId("");
        team.setColor("");
        team.setId("");
        teamList.add(team);
        for (Team t : App.data.getUserEnvironment().getTeams()) {
            teamList.add(t);
        }

        final SpinnerAdapter adapter = new SpinnerAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) { }
            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) { }
            @Override public int getCount() { return teamList.size() > 0 ? teamList.size() : 0; }
            @Override public Team getItem(int position) { return teamList.size() > 0 ? teamList.get(position) : null; }
            @Override public long getItemId(int position) { return position; }
            @Override public boolean hasStableIds() { return true; }
            @Override public boolean isEmpty() { return !(teamList.size() > 0); }
            @Override public int getItemViewType(int position) { return position; }
            @Override public int getViewTypeCount() { return 1; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Team item = getItem(position);
                View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.spinner_list_item, parent, false);
                TextView textView = (TextView) view;
                textView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
                textView.setText(item != null && item.getName().length() > 0 ? item.getName() : "");
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                Team item = getItem(position);
                View view = LayoutInflater.from(SettingsActivity.this).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView textView = (TextView) view;
                textView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
                textView.setText(item != null && item.getName().length() > 0 ? item.getName() : "");
                return view;
            }
        };

        contextSwitchSpinner.setAdapter(adapter);

        // "Admin" stays as the label when there is no current team or no listed team matches it.
        String teamName = "Admin";
        // This local teamId shadows the field and is computed the same way, so the method does not
        // depend on onCreate having set the field yet.
        String teamId = (App.data.getUserEnvironment().getContextSwitch() != null && App.data.getUserEnvironment().getContextSwitch().getTeamId() != null) ? App.data.getUserEnvironment().getContextSwitch().getTeamId() : "";
        if (!TextUtils.isEmpty(teamId)) {
            boolean found = false;
            for (int i = 0; i < teamList.size() && !found; i++) {
                if (teamList.get(i).getId().equalsIgnoreCase(teamId)) {
                    contextSwitchSpinner.setSelection(i);
                    teamName = teamList.get(i).getName();
                    found = true;
                }
            }
        }

        isContextSwitchSpinnerInstantiated = false;
        contextSwitchSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Spinner inits when set up
                if (isContextSwitchSpinnerInstantiated) {
                    Team team = (Team) adapter.getItem(position);
                    String teamName = team.getName().length() > 0 ? team.getName() : "";
                    invisibleTeamText.setText(teamName);
                    // The current team again (a failed switch moves the spinner back): nothing to switch,
                    // and the pending id stays for a retry from the dialog.
                    if (team.getId().equalsIgnoreCase(SettingsActivity.this.teamId)) {
                        return;
                    }
                    // Only a team different from the current one gets here; its id stays pending
                    // until OnChangeTeamEvent reports the result. Unlike the organization dialog,
                    // no "from" id is passed.
                    newTeamId = team.getId();

                    Bundle args = new Bundle();
                    args.putString("teamId", newTeamId);
                    args.putString("teamName", teamName);
                    ContextSwitchDialogFragment fragment = ContextSwitchDialogFragment.newInstance(args);
                    fragment.show(getSupportFragmentManager(), "teamdialog");

                } else {
                    isContextSwitchSpinnerInstantiated = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                /* Do nothing */
            }
        });
        invisibleTeamText.setText(teamName);
    }

    /**
     * Sets RESULT_OK with the hasTeamChanged extra whenever finish is called, so the caller learns
     * of a switch regardless of which path closed the screen.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("hasTeamChanged", hasTeamChanged);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button sets the same result finish would set, before the base class handles
            // the item.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("hasTeamChanged", hasTeamChanged);
                setResult(Activity.RESULT_OK, intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_settings;
    }

    @Override
    public int getRootViewId() {
        return R.id.coordinator;
    }


    /**
     * Appends the received accounts, then rebuilds the organization spinner and updates the arrow
     * on the UI thread, as both touch views. The order matters: determineOrgSwitchingEnability can
     * only enable a spinner that already exists.
     */
    public void onEvent(AuthHelper.AlternateAccountInformationEvent event) {
        assumableUsers.addAll(event.getAlternateAccounts());
        runOnUiThread(() -> {
            initOrgSwitchingSpinner();
            determineOrgSwitchingEnability();
        });
    }

    public void onEvent(OnAssumeUserEvent event) {
        // Only records a successful organization change; the spinners and labels are not touched
        // here.
        if (event.isDidChangeOrganization()) {
            hasTeamChanged = true;
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(OnChangeTeamEvent event) {
        // On success the pending team becomes current before the spinner is moved, so if that
        // selection calls onItemSelected, the guard there sees the current id and opens no dialog.
        // The templates held by App are cleared.
        if (event.isDidChangeTeam()) {
            hasTeamChanged = true;
            App.setFalconTemplatesArray(null);

            this.teamId = newTeamId;
            // An empty id selects the synthetic "Admin" entry at position 0. Otherwise the team is
            // looked up by the environment's context-switch id, not by newTeamId, and selected at
            // its index plus one: the environment's third team, index 2, becomes position 3. Null
            // teams still advance the counter, matching their place in the spinner list.
            if ("".equalsIgnoreCase(this.teamId)) {
                contextSwitchSpinner.setSelection(0);
            } else if (App.data.getUserEnvironment().getTeams() != null) {
                int adapterPosition = 0;
                for (Team team : App.data.getUserEnvironment().getTeams()) {
                    if (team != null && team.getId().equalsIgnoreCase(App.data.getUserEnvironment().getContextSwitch().getTeamId())) {
                        contextSwitchSpinner.setSelection(adapterPosition + 1);
                        break;
                    }
                    adapterPosition++;
                }
            }

        } else {
            // On a declined or failed change, the spinner is moved back to the current team: the
            // "Admin" entry for an empty id, else the environment's current team. If no team matches,
            // the selection is left unchanged. The pending id stays: the dialog may retry the switch.
            if ("".equalsIgnoreCase(this.teamId)) {
                contextSwitchSpinner.setSelection(0);
            } else if (App.data.getUserEnvironment().getTeams() != null && App.data.getUserEnvironment().getContextSwitch() != null) {
                int adapterPosition = 0;
                for (Team team : App.data.getUserEnvironment().getTeams()) {
                    if (team != null && team.getId().equalsIgnoreCase(App.data.getUserEnvironment().getContextSwitch().getTeamId())) {
                        contextSwitchSpinner.setSelection(adapterPosition + 1);
                        break;
                    }
                    adapterPosition++;
                }
            }
        }
    }
}
