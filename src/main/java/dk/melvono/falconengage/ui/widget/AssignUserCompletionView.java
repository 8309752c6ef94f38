/*
 * Provides a token-entry field for assigning users or teams; each AssignUserAutocompleteItem is
 * drawn as a chip. getViewForObject inflates a shared chip layout and fills it by type. A user
 * gets a round avatar, loaded from a profile picture URL, then from a Facebook id, then from a
 * bundled default, with a placeholder shown while network images load. A team gets a fixed
 * thumbnail, and malformed text gets a red, padded chip with no image. The app font is applied
 * everywhere except in edit mode, and defaultObject builds an item from the trimmed typed text.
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
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.assignuser.AssignUserAutocompleteItem;
import dk.melvono.falconengage.utils.Utils;

public class AssignUserCompletionView extends TokenCompleteTextView {

    /**
     * Pixel size for a 32dp avatar, fixed when the view is constructed.
     */
    private int avatarSizePx;

    public AssignUserCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        avatarSizePx = (int) ScreenUtils.convertDpToPixel(32f, context);
    }

    @Override
    protected View getViewForObject(Object object) {
        AssignUserAutocompleteItem item = (AssignUserAutocompleteItem) object;

        LayoutInflater l = LayoutInflater.from(getContext());
        // The parent only supplies layout params; the token field attaches the returned view
        // itself.
        RelativeLayout view = (RelativeLayout) l.inflate(R.layout.layout_token_avatarandtext, (ViewGroup) getParent(), false);
        TextView name = view.findViewById(R.id.layout_token_avatarandtext_name);
        ImageView avatar = view.findViewById(R.id.layout_token_avatarandtext_avatar);

        // Items of any other type come back as the bare inflated layout.
        if (item.getType() == AssignUserAutocompleteItem.Type.USER) {
            Utils.setTextAppearance(name, R.style.AssignToken_Dark);
            // The App font lookup is skipped in the layout editor preview, where isInEditMode is
            // true.
            if (!isInEditMode()) {
                name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            }
            avatar.setVisibility(View.VISIBLE);
            name.setText(item.getName());

            String profilePictureURL = item.getProfilePicture();
            if (!TextUtils.isEmpty(profilePictureURL)) {
                // The placeholder shows until the network image arrives. Only spaces in the URL
                // are escaped, and images are shrunk to the avatar size but never enlarged.
                Picasso.get()
                        .load(profilePictureURL.replace(" ", "%20"))
                        .placeholder(App.getDefaultAvatar())
                        .resize(avatarSizePx, avatarSizePx)
                        .onlyScaleDown()
                        .transform(new RoundedTransformation())
                        .into(avatar);
            } else if (!TextUtils.isEmpty(item.getFbId())) {
                String fbid = item.getFbId();
                // The avatar size is sent in the URL, so no local resize follows.
                profilePictureURL = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(fbid, avatarSizePx, avatarSizePx);
                Picasso.get()
                        .load(profilePictureURL)
                        .placeholder(App.getDefaultAvatar())
                        .transform(new RoundedTransformation())
                        .into(avatar);
            } else {
                // The fallback has no placeholder because it loads from a bundled drawable.
                Picasso.get()
                        .load(R.drawable.ic_avatar)
                        .transform(new RoundedTransformation())
                        .into(avatar);
            }
        } else if (item.getType() == AssignUserAutocompleteItem.Type.TEAM) {
            Utils.setTextAppearance(name, R.style.AssignToken_Dark);
            if (!isInEditMode()) {
                name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            }
            avatar.setVisibility(View.VISIBLE);
            name.setText(item.getName());

            // Unlike user avatars, the team icon is loaded without the rounding transform.
            Picasso.get()
                    .load(R.drawable.ic_team_thumbnail)
                    .into(avatar);
        } else if (item.getType() == AssignUserAutocompleteItem.Type.MALFORMED) {
            Utils.setTextAppearance(name, R.style.AssignToken_Red);
            if (!isInEditMode()) {
                name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            }
            avatar.setVisibility(View.GONE);
            // Padding of 5dp is applied only to malformed chips, which have no avatar.
            int paddingSize = (int) dk.melvono.falconcore.utils.Utils.convertDpToPixel(5f, getContext());
            name.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            name.setBackgroundResource(R.drawable.background_keyword_token);
            name.setText(item.getText());
        }

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Surrounding spaces are dropped, so "  abc " becomes an item for "abc".
        return new AssignUserAutocompleteItem(completionText.trim());
    }

}
