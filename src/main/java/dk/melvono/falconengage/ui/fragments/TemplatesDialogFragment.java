/*
 * Presents a dialog listing reply templates for one engage item's channel, merging two sources:
 * Falcon templates cached app-wide in App and, for WhatsApp items only, WhatsApp templates
 * requested for the channel. One flag per source gates rendering. onViewCreated marks a source
 * loaded when it is not needed or already cached, and otherwise starts a request. Results and
 * failures arrive as EventBus events between onStart and onStop and set the matching flag; once
 * both flags are set, loadIntoAdapter filters and fills the list and swaps the spinner for the
 * content. A chosen template also arrives as an event and closes the dialog.
 */
package dk.melvono.falconengage.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnTemplateChosenEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.models.Template;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetTemplatesEvent;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.adapters.templates.TemplatesAdapter;
import dk.melvono.falconengage.ui.base.BaseDialogFragment;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class TemplatesDialogFragment extends BaseDialogFragment {

    private TemplatesAdapter mAdapter;
    /**
     * Set once the Falcon templates are cached, fetched, or their request failed; after a failure
     * the cache stays null, so no Falcon templates are added.
     */
    private boolean isLoadedFalconTemplates;
    private boolean isLoadedWhatsappTemplates;
    /**
     * Filled only by a WhatsApp GetTemplatesEvent; it stays empty when the item is not a WhatsApp
     * item or the request failed.
     */
    private ArrayList<Template> whatsappTemplates = new ArrayList<>();
    private EngageItem mEngageItem;

    /**
     * The item's channel ID, used both to request WhatsApp templates and to match Falcon templates
     * by their source ID.
     */
    private String mChannelId;

    @BindView(R.id.fragment_templatesdialog_box) View mBox;
    @BindView(R.id.fragment_templatesdialog_list) ListView mListView;
    @BindView(R.id.fragment_templatesdialog_progressBar) ProgressBar mProgressBar;
    @BindView(R.id.fragment_templatesdialog_notemplates) View mNoTemplatesLayout;

    public static TemplatesDialogFragment newInstance(EngageItem engageItem) {

        TemplatesDialogFragment fragment = new TemplatesDialogFragment();
        Bundle bundle = new Bundle();

        // Stored under the key that onCreate reads back, so the item travels with the fragment's
        // arguments.
        bundle.putSerializable("mItem", engageItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_templatesdialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEngageItem = (EngageItem) getArguments().getSerializable("mItem");
        mChannelId = mEngageItem.getChannelId();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header belongs to the ListView, not the adapter, so mAdapter.getCount() does not
        // count it when loadIntoAdapter checks for an empty list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_templatesdialog_header, mListView,false);
        mListView.addHeaderView(headerView);

        mAdapter = new TemplatesAdapter(getActivity(), mEngageItem);
        mListView.setAdapter(mAdapter);

        // Non-WhatsApp items need no WhatsApp templates, so that source counts as loaded at once.
        if (EngageItemUtils.getNetworkType(mEngageItem) == Constants.NetworkType.WHATSAPP) {
            Network.getWhatsappTemplates(mChannelId);
        }else {
            isLoadedWhatsappTemplates = true;
        }

        // Falcon templates are fetched only when the app-wide cache is null; a list cached by an
        // earlier dialog is reused without a request.
        if(App.getFalconTemplatesArray() == null){
            Network.getTemplates(null);
        }else{
            isLoadedFalconTemplates = true;
        }

        // Content shows now only when both sources are loaded. Otherwise the spinner shows
        // until the events below set both flags.
        if(isLoadedFalconTemplates && isLoadedWhatsappTemplates){
            loadIntoAdapter();
        }else{
            mBox.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Using the "content height" so that the dialog does not overlap the status bar or navigation bar in any way
                int height = ScreenUtils.getScreenHeight(getActivity()) - Utils.getStatusBarHeight(context) - Utils.getNavigationBarHeight(context);
                int width = ScreenUtils.getScreenWidth(getActivity());

                // Takes 95% of the content height and 90% of the width, using integer division;
                // for example, 2000 by 1080 px gives 1900 by 972.
                int usableHeight = height - height/20;
                int usableWidth = width - width/10;

                window.setLayout(usableWidth, usableHeight);
            }
        }
    }

    private void loadIntoAdapter(){

        // Skips all view work when isBound() is false, because this method is also reached from
        // event callbacks.
        if(!isBound()) return;

        // Falcon templates are added before the WhatsApp ones, which fixes their order in the
        // list.
        loadFalconTemplates();

        loadWhatsappTemplates();

        mAdapter.notifyDataSetChanged();

        boolean noTemplates = mAdapter.getCount() == 0;
        // Fades only when the fragment is resumed; otherwise the spinner is simply hidden with no
        // animation.
        boolean animate = isResumed();

        mNoTemplatesLayout.setVisibility(noTemplates ? View.VISIBLE : View.GONE);

        mBox.setVisibility(View.VISIBLE);
        if (animate) {
            mBox.setAlpha(0f);
            mBox.animate().alpha(1.f);
            mProgressBar.animate().alpha(0f).withEndAction(() -> {
                // The end action runs after the fade, by which time the views may be unbound, so
                // the check is repeated.
                if (!isBound()) return;
                mProgressBar.setVisibility(View.GONE);
            });
        }
        else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void loadWhatsappTemplates() {
        if(!whatsappTemplates.isEmpty()) {
            mAdapter.addTemplates(whatsappTemplates);
            // When isPostTooOld reports the customer's latest message as older than the limit 24
            // passed to it, the adapter's disableNotWhatsappTemplates is applied after the
            // WhatsApp templates are added.
            if(EngageItemUtils.isPostTooOld(mEngageItem.getMeta().getLatestMessageDateFromCustomer(), 24)) {
                mAdapter.disableNotWhatsappTemplates();
            }
        }
    }

    private void loadFalconTemplates() {
        ArrayList<FalconTemplate> templates = App.getFalconTemplatesArray();
        if(templates != null) {
            // Admins see every template for the channel, narrowed to one team only when a context
            // switch names a non-empty team ID. Other users see channel templates owned by any
            // team they belong to.
            final boolean isAdmin = App.data.getUserEnvironment().isAdmin();

            ArrayList<Template> displayTemplates = new ArrayList<>();

            if(isAdmin) {
                String teamId = null;
                if (App.data.getUserEnvironment().getContextSwitch() != null)
                    if(!TextUtils.isEmpty(App.data.getUserEnvironment().getContextSwitch().getTeamId()))
                        teamId = App.data.getUserEnvironment().getContextSwitch().getTeamId();

                String finalTeamId = teamId;
                // For example, with team ID T set, a template of team T for another channel is
                // skipped, and so is a template of team U for this channel.
                for (FalconTemplate falconTemplate : templates) {
                    if (finalTeamId != null) {
                        if (finalTeamId.equals(falconTemplate.getTeamId()) && mChannelId.equals(falconTemplate.getSourceid())) {
                            displayTemplates.add(falconTemplate);
                        }
                    } else {
                        if (mChannelId.equals(falconTemplate.getSourceid())) {
                            displayTemplates.add(falconTemplate);
                        }
                    }
                }
            } else {
                HashSet<String> userTeamIds = new HashSet<>();

                for (Team team : App.data.getUserEnvironment().getTeams()) {
                    userTeamIds.add(team.getId());
                }

                for (FalconTemplate falconTemplate : templates) {
                    if (userTeamIds.contains(falconTemplate.getTeamId()) && mChannelId.equals(falconTemplate.getSourceid())) {
                        displayTemplates.add(falconTemplate);
                    }
                }
            }

            // displayTemplates may be empty when nothing matches; if WhatsApp adds nothing either,
            // loadIntoAdapter shows the no-templates view.
            isLoadedFalconTemplates = true;
            mAdapter.addTemplates(displayTemplates);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The onEvent callbacks below are received only while registered, between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(OnTemplateChosenEvent event){
        // Maps the chosen template to its tracking type, records the choice, then closes the
        // dialog.
        TrackingEnums.TrackingTemplateType type = TrackingEnums.TrackingTemplateType.getTrackingTemplateTypeFromTemplate(event.getChosenTemplate());
        TrackingManager.getInstance().trackTemplateChosen(type);
        dismiss();
    }

    @SuppressWarnings("unused")
    public void onEvent(CoreErrorEvent e){
        // A failed request still marks its source as loaded, so the dialog stops waiting; errors
        // for any other request return early and change nothing.
        switch (e.getRequestId()){
            case CoreErrorEvent.REQUEST_GETWHATSAPPTEMPLATES:
                isLoadedWhatsappTemplates = true;
                break;
            case CoreErrorEvent.REQUEST_GETTEMPLATES:
                isLoadedFalconTemplates = true;
                break;
            default:
                return;
        }
        if(isLoadedFalconTemplates && isLoadedWhatsappTemplates){
            loadIntoAdapter();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(GetTemplatesEvent event){
        if(event.getTemplateType() == GetTemplatesEvent.TemplateType.FALCON){
            // Caches the Falcon list app-wide so later dialogs skip the request;
            // loadFalconTemplates reads it back from App.
            App.setFalconTemplatesArray((ArrayList<FalconTemplate>) event.getTemplates());
            isLoadedFalconTemplates = true;
        }else if(event.getTemplateType() == GetTemplatesEvent.TemplateType.WHATSAPP){
            // Appends to whatever the list already holds instead of replacing it.
            whatsappTemplates.addAll((Collection<? extends Template>) event.getTemplates());
            isLoadedWhatsappTemplates = true;
        }

        if(isLoadedFalconTemplates && isLoadedWhatsappTemplates){
            loadIntoAdapter();
        }
    }
}
