/*
 * Shows a dialog the user cannot cancel while their context switches to another team or
 * organization, and reports the outcome on the event bus. The arguments bundle sets the mode: an
 * organization switch when both orgId and orgName are present, otherwise a team switch by teamId.
 * onCreateView starts the request at once. For a team switch, a ChangeTeamByIDEvent leads to a
 * user fetch, and the GetUserEvent that follows is posted on as OnChangeTeamEvent(true) before the
 * dialog closes. A CoreErrorEvent for either request shows the retry area and posts a false
 * outcome, while an organization switch also reports through AuthHelper's listener.
 */
package dk.melvono.falconengage.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnAssumeUserEvent;
import dk.melvono.falconengage.events.OnChangeTeamEvent;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.ChangeTeamByIDEvent;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.tracking.TrackingUtils;

public class ContextSwitchDialogFragment extends DialogFragment {

    // ==================================================================================
    //  MEMBERS
    // ==================================================================================
    LinearLayout textContainer;
    TextView title;
    TextView message;
    Button detailButton;
    Button dismissButton;
    ProgressBar pb;

    /**
     * Team to switch to, read from the arguments and used for the team change request and its
     * tracking callback.
     */
    String teamId;
    String teamName;

    String fromOrgId;
    String orgId;
    String orgName;
    /**
     * True only when both orgId and orgName came in the arguments; it is set once in onCreate and
     * decides the texts, the request sent and which outcome event is posted.
     */
    boolean isOrganizationSwitch = false;

    /**
     * onCreate reads the arguments under the keys teamId, teamName, fromOrgId, orgId and orgName;
     * a bundle without orgId or orgName gives a team switch.
     */
    public static ContextSwitchDialogFragment newInstance(Bundle bundle) {
        ContextSwitchDialogFragment f = new ContextSwitchDialogFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here so that results of the request started in onCreateView reach this
        // dialog. The dismiss button, both organization-switch outcomes and onDestroy unregister it.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if(bundle != null) {
            teamId = bundle.getString("teamId");
            teamName = bundle.getString("teamName");
            fromOrgId = bundle.getString("fromOrgId");
            orgId = bundle.getString("orgId");
            orgName = bundle.getString("orgName");
        }
        // Example: orgId "a" with orgName null makes this false, so a team switch with teamId is
        // made even though an orgId was given.
        isOrganizationSwitch = (orgId != null && orgName != null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_context_switching, container, false);

        title = v.findViewById(R.id.dialog_context_switching_title);
        title.setTypeface(App.getTypeface(App.TYPEFACE_FUTURA_STD_BOLD));
        if(isOrganizationSwitch) {
            title.setText(getString(R.string.content_switch_title_organization));
        } else {
            title.setText(getString(R.string.content_switch_title_team));
        }
        pb = v.findViewById(R.id.dialog_context_switching_progressBar);

        message = v.findViewById(R.id.dialog_context_switching_message);
        message.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
        if(isOrganizationSwitch) {
            message.setText(getString(R.string.content_switch_message_organization));
        } else {
            message.setText(getString(R.string.content_switch_message_team));
        }

        textContainer = v.findViewById(R.id.dialog_context_switching_container);
        // The retry area stays hidden while the request runs; a CoreErrorEvent for the request
        // makes it visible again and hides the spinner.
        textContainer.setVisibility(View.GONE);

        detailButton = v.findViewById(R.id.dialog_context_switching_text);
        detailButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));

        // Retry: hides the retry area and shows the spinner again, but only a team switch sends a
        // new request here; an organization switch sends nothing from this button.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textContainer.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                detailButton.setText(getString(R.string.content_switch_alert_error));
                if (!isOrganizationSwitch) {
                    Network.changeTeamById(teamId, TrackingUtils.buildContextSwitchingTrackingCallback(teamId, teamName));
                }
            }
        });

        dismissButton = v.findViewById(R.id.dialog_context_switching_dismiss);
        dismissButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
        dismissButton.setText(getString(R.string.content_switch_alert_close));
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(ContextSwitchDialogFragment.this);
                ContextSwitchDialogFragment.this.dismiss();
            }
        });

        // The request starts as soon as the view is built, so each new view built for this dialog
        // sends it again.
        if(isOrganizationSwitch) {
            AuthHelper.accountSwitch(orgId, new AuthHelper.AuthListener() {
                @Override
                public void onSuccess() {
                    // After a successful organization switch the sign-in screen is shown, and bus
                    // events stop reaching this dialog. A dialog no longer on its screen leaves that
                    // to the dialog that replaced it, which sent the switch again.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        AuthHelper.showSignIn(activity);
                    }

                    EventBus.getDefault().unregister(ContextSwitchDialogFragment.this);

                    TrackingManager.getInstance().trackOrganizationSwitching(orgId, orgName);
                }

                @Override
                public void onFailure(boolean needsSignIn) {
                    // Hops to the UI thread so the toast is shown on the main thread, whichever
                    // thread reports the failure. A dialog no longer on its screen shows nothing.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Could not change organization", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().unregister(ContextSwitchDialogFragment.this);
                        }
                    });
                }
            });
        } else {
            // The handlers below react to this request through a ChangeTeamByIDEvent, or a
            // CoreErrorEvent with REQUEST_CHANGETEAMBYID.
            Network.changeTeamById(teamId, TrackingUtils.buildContextSwitchingTrackingCallback(teamId, teamName));
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // the user closes it with the dismiss button.
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        return d;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a dialog destroyed while still waiting for a result, when no handler has
        // unregistered it yet.
        EventBus.getDefault().unregister(this);
    }

    // ==================================================================================
    //  EVENT HANDLERS
    // ==================================================================================

    public void onEvent(CoreErrorEvent event) {
        int request = event.getRequestId();

        // Only team change and user request errors count here; others are ignored. A false outcome
        // is posted so listeners learn the switch did not happen.
        if (request == CoreErrorEvent.REQUEST_CHANGETEAMBYID || request == CoreErrorEvent.REQUEST_GETUSER) {
            detailButton.setText(getString(R.string.content_switch_alert_error));
            textContainer.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            // The outcome event type follows the mode, OnAssumeUserEvent for an organization and
            // OnChangeTeamEvent for a team, and the dialog stays open so the user can retry or
            // close it.
            if(isOrganizationSwitch) {
                OnAssumeUserEvent succeedEvent = new OnAssumeUserEvent();
                succeedEvent.setDidChangeOrganization(false);
                EventBus.getDefault().post(succeedEvent);
            } else {
                OnChangeTeamEvent succeedEvent = new OnChangeTeamEvent();
                succeedEvent.setDidChangeTeam(false);
                EventBus.getDefault().post(succeedEvent);
            }
        }
    }

    public void onEvent(ChangeTeamByIDEvent event) {
        // A successful team change is followed by a fresh user fetch, whose GetUserEvent completes
        // the switch in the handler below; the current user data timestamp is saved at this step.
        Network.getUser(null, null);
        App.saveCurrentUserDataTimestamp();
    }

    /**
     * Any GetUserEvent received while registered is reported as a successful switch. A team switch
     * is then done, so the dialog stops listening and closes.
     */
    public void onEvent(GetUserEvent event) {
        if(isOrganizationSwitch) {
            OnAssumeUserEvent succeedEvent = new OnAssumeUserEvent();
            succeedEvent.setDidChangeOrganization(true);
            EventBus.getDefault().post(succeedEvent);
        } else {
            OnChangeTeamEvent succeedEvent = new OnChangeTeamEvent();
            succeedEvent.setDidChangeTeam(true);
            EventBus.getDefault().post(succeedEvent);
            EventBus.getDefault().unregister(this);
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
