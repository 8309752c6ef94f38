/*
 * Shows each chosen retweet user as a chip with a name and a rounded avatar inside a
 * token-completing text field. TokenCompleteTextView asks getViewForObject to build the chip for
 * each item, and asks defaultObject to turn typed text into an item when no suggestion is picked.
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
import dk.melvono.falconengage.ui.adapters.retweet.RetweetAutocompleteItem;
import dk.melvono.falconengage.utils.Utils;

/**
 * Custom implementation of the TokenCompleteTextView which is used to show and enter users to retweet.
 */
public class RetweetCompletionView extends TokenCompleteTextView {
    /**
     * Target avatar size, 32 dp converted to pixels once per view through the application context.
     */
    private int avatarSizePx = ( int ) ScreenUtils.convertDpToPixel( 32, App.getAppContext() );

    public RetweetCompletionView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * The cast is unchecked, so every object handed to this view must be a RetweetAutocompleteItem
     * or a ClassCastException is thrown.
     */
    @Override protected View getViewForObject( Object object ) {
        RetweetAutocompleteItem autocompleteItem = ( RetweetAutocompleteItem ) object;

        // The parent is passed only so layout params can be derived; attachToRoot false keeps the
        // chip detached for the token to draw.
        RelativeLayout view = ( RelativeLayout ) LayoutInflater.from( getContext() ).inflate( R.layout.layout_token_avatarandtext, ( ViewGroup ) getParent(), false );
        TextView name = view.findViewById( R.id.layout_token_avatarandtext_name );
        ImageView avatar = view.findViewById( R.id.layout_token_avatarandtext_avatar );

        Utils.setTextAppearance( name, R.style.AssignToken_Dark );
        name.setTypeface( App.getTypeface( App.TYPEFACE_OPENSANS_LIGHT ) );
        avatar.setVisibility( View.VISIBLE );

        name.setText( autocompleteItem.getName() );
        String avatarUrl = autocompleteItem.getAvatar();
        // A null or empty avatar url falls back to the bundled default avatar; otherwise the image
        // is shrunk to avatarSizePx only when larger, so a 20 px image stays 20 px while a 64 px
        // one becomes 32 dp. Both branches round the corners.
        if( !TextUtils.isEmpty( autocompleteItem.getAvatar() ) ) {
            Picasso.get().load( avatarUrl )
                .placeholder( App.getDefaultAvatar() )
                .resize( avatarSizePx, avatarSizePx )
                .onlyScaleDown()
                .transform( new RoundedTransformation() )
                .into( avatar );
        } else {
            Picasso.get().load( R.drawable.ic_avatar )
                .transform( new RoundedTransformation() )
                .into( avatar );
        }

        return view;
    }

    /**
     * The returned item takes the typed string, so tokens the user enters freely still get a chip.
     */
    @Override protected Object defaultObject( String completionText ) {
        return new RetweetAutocompleteItem( "-1", completionText, "/" );
    }
}
