/*
 * Asks the user to confirm sending one WhatsApp template as a reply to an engage item. newInstance
 * puts the item and template into the arguments, and onCreate reads them back; onCreateView shows
 * the template's title and text and wires the buttons. Send calls
 * Network.replyWhatsAppMessageWithTemplate and swaps the content box for a spinner. The outcome
 * arrives over EventBus while the dialog is started: a CommentEngageItemEvent closes it, and a
 * CoreErrorEvent closes it and shows a short toast.
 */
package dk.melvono.falconengage.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.CommentEngageItemEvent;
import dk.melvono.falconengage.utils.Utils;

public class WhatsappConfirmDialogFragment extends DialogFragment {

    public static WhatsappConfirmDialogFragment newInstance(EngageItem engageItem, WhatsAppTemplate whatsAppTemplate) {
        WhatsappConfirmDialogFragment fragment = new WhatsappConfirmDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("mItem", engageItem);
        bundle.putSerializable("mTemplate", whatsAppTemplate);
        fragment.setArguments(bundle);

        return fragment;
    }

    private EngageItem engageItem;
    private WhatsAppTemplate template;
    private RelativeLayout mBox;
    private ProgressBar mProgressBar;

    /**
     * Shared by the close icon and the cancel text; both only dismiss, without sending.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Network.replyWhatsAppMessageWithTemplate(engageItem, template);
            // Hides the content box and shows the spinner, so the result event rather than another
            // tap decides what happens next.
            mProgressBar.setVisibility(View.VISIBLE);
            mBox.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engageItem = (EngageItem) getArguments().getSerializable("mItem");
        template = (WhatsAppTemplate) getArguments().getSerializable("mTemplate");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout is drawn; getDialog() is used
        // directly here, so the fragment must be shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_whatsappconfirmdialog, container, false);

        mBox = view.findViewById(R.id.fragment_whatsapp_confirmdialog_box);
        mProgressBar = view.findViewById(R.id.fragment_whatsapp_confirmdialog_progressBar);
        ImageView templateClose = view.findViewById(R.id.fragment_whatsapp_confirmdialog_template_close);
        TextView templateCancel = view.findViewById(R.id.fragment_whatsapp_confirmdialog_template_cancel);
        TextView templateSend = view.findViewById(R.id.fragment_whatsapp_confirmdialog_template_send);
        TextView title = view.findViewById(R.id.fragment_whatsapp_confirmdialog_template_title);
        TextView templateBody = view.findViewById(R.id.fragment_whatsapp_confirmdialog_template_body);

        title.setText(template.getTitle());
        templateBody.setText(template.getText());
        // Starts with the content visible and the spinner hidden, the state that sendListener
        // reverses.
        mProgressBar.setVisibility(View.GONE);
        mBox.setVisibility(View.VISIBLE);

        templateClose.setOnClickListener(closeListener);
        templateCancel.setOnClickListener(closeListener);
        templateSend.setOnClickListener(sendListener);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Using the "content height" so that the dialog does not overlap the status bar or navigation bar in any way
        int height = ScreenUtils.getScreenHeight(getActivity()) - Utils.getStatusBarHeight(getActivity()) - Utils.getNavigationBarHeight(getActivity());
        int width = ScreenUtils.getScreenWidth(getActivity());

        // Same sizing as the templates list: 95% of the content height and 90% of the screen
        // width; for example, 2000 by 1080 px gives 1900 by 972.
        int usableHeight = height - height / 20;
        int usableWidth = width - width / 10;
        getDialog().getWindow().setLayout(usableWidth, usableHeight);

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The request ID is not checked, so any error event posted while this dialog is started closes
     * it.
     */
    public void onEvent(CoreErrorEvent e){
        dismiss();
        Toast.makeText(getActivity(), "Could not send template", Toast.LENGTH_SHORT).show();
    }

    public void onEvent(CommentEngageItemEvent event) {
        dismiss();
    }
}
