/*
 * Provides a token-entry field whose tokens are AssignAutocompleteItem objects, each drawn as a
 * small chip. getViewForObject inflates one chip layout and fills it by item type. A user gets a
 * name and a round avatar, taken first from a profile picture URL, then from a Facebook id, then
 * from a bundled default. An email or malformed entry shows padded text only, with malformed text
 * in a red style. defaultObject turns typed free text into an item flagged by whether it is a
 * valid email.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.assign.AssignAutocompleteItem;
import dk.melvono.falconengage.utils.Utils;

public class AssignCompletionView extends TokenCompleteTextView {

    /**
     * Avatar edge in pixels for 32dp, computed once; at a density of 2 it is 64 pixels.
     */
    private int avatarSizePx;

    public AssignCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        avatarSizePx = (int) ScreenUtils.convertDpToPixel(32f, context);
    }

    @Override
    protected View getViewForObject(Object object) {
        AssignAutocompleteItem item = (AssignAutocompleteItem) object;

        LayoutInflater l = LayoutInflater.from(getContext());
        // The parent is passed only for layout params; attachToRoot is false, so the token field
        // adds the chip itself.
        RelativeLayout view = (RelativeLayout) l.inflate(R.layout.layout_token_avatarandtext, (ViewGroup) getParent(), false);
        TextView name = view.findViewById(R.id.layout_token_avatarandtext_name);
        ImageView avatar = view.findViewById(R.id.layout_token_avatarandtext_avatar);

        // An item of any other type returns the inflated layout with nothing filled in.
        if (item.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.USER) {
            Utils.setTextAppearance(name, R.style.AssignToken_Dark);
            avatar.setVisibility(View.VISIBLE);
            name.setText(item.getName());

            String profilePictureURL = item.getProfilePicture();
            if (!TextUtils.isEmpty(profilePictureURL)) {
                // Only spaces are escaped. onlyScaleDown shrinks larger images to the avatar size
                // but never enlarges smaller ones.
                Picasso.get()
                        .load(profilePictureURL.replace(" ", "%20"))
                        .resize(avatarSizePx, avatarSizePx)
                        .onlyScaleDown()
                        .transform(new RoundedTransformation())
                        .into(avatar);
            } else if (!TextUtils.isEmpty(item.getFbId())) {
                String fbid = item.getFbId();
                // The size is sent as part of the URL, so this load skips the local resize.
                profilePictureURL = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(fbid, avatarSizePx, avatarSizePx);
                Picasso.get()
                        .load(profilePictureURL)
                        .transform(new RoundedTransformation())
                        .into(avatar);
            } else {
                // The bundled avatar still goes through the rounding transform so it matches
                // loaded pictures.
                Picasso.get()
                        .load(R.drawable.ic_avatar)
                        .transform(new RoundedTransformation())
                        .into(avatar);
            }
        } else if (item.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.EMAIL) {
            Utils.setTextAppearance(name, R.style.AssignToken_Dark);
            avatar.setVisibility(View.GONE);
            // Padding of 5dp stands in for the space the hidden avatar would take.
            int paddingSize = (int) dk.melvono.falconcore.utils.Utils.convertDpToPixel(5f, getContext());
            name.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            name.setBackgroundResource(R.drawable.background_keyword_token);
            name.setText(item.getEmail());
        } else if (item.getItemType() == AssignAutocompleteItem.AssignAutocompleteItemType.MALFORMED) {
            Utils.setTextAppearance(name, R.style.AssignToken_Red);
            avatar.setVisibility(View.GONE);
            int paddingSize = (int) dk.melvono.falconcore.utils.Utils.convertDpToPixel(5f, getContext());
            name.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            name.setBackgroundResource(R.drawable.background_keyword_token);
            name.setText(item.getText());
        }

        return view;
    }

    /**
     * Used when typed text becomes a token without a chosen suggestion; for example, "  abc "
     * becomes an item for "abc".
     */
    @Override
    protected Object defaultObject(String completionText) {
        // Email validity is checked on the trimmed text that is stored.
        return new AssignAutocompleteItem(completionText.trim(), Utils.isValidEmail(completionText.trim()));
    }
}
