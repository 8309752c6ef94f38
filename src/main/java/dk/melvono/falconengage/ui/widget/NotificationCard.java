package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding3.view.RxView;
import com.squareup.picasso.Picasso;

import dk.melvono.falconengage.R;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Card with a coloured accent strip, optional avatar, icon, text and action button, all settable
 * from XML attributes.
 */
public class NotificationCard extends CardView {
  @BindView ( R.id.layout_detail_notification_accent ) View mAccentView;
  @BindView ( R.id.layout_detail_notification_avatar ) ImageView mIVAvatar;
  @BindView ( R.id.layout_detail_notification_text ) TextView mTVText;
  @BindView ( R.id.layout_detail_notification_action_button ) TextView mBtnAction;
  @BindView ( R.id.layout_detail_notification_icn ) ImageView mIVIcon;

  @BindDimen ( R.dimen.notification_card_corner_radius ) float mCornerRadius;
  @BindDimen ( R.dimen.card_corner_elevation ) float mElevation;
  @BindDimen ( R.dimen.avatar_size ) int mAvatarSize;

  /**
   * Instantiates a new Notification card.
   *
   * @param context the context
   */
  public NotificationCard( Context context ) {
    super( context );
    init( context, null );
  }

  /**
   * Instantiates a new Notification card.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public NotificationCard( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init( context, attrs );
  }

  /**
   * Instantiates a new Notification card.
   *
   * @param context      the context
   * @param attrs        the attrs
   * @param defStyleAttr the def style attr
   */
  public NotificationCard( Context context, AttributeSet attrs, int defStyleAttr ) {
    super( context, attrs, defStyleAttr );
    init( context, attrs );
  }

  /**
   * Receives notified when user clicks action button
   *
   * @return the action button click observer
   */
  public Observable<Unit> actionButtonClicks() {
    // Only the first click in each 500 ms window is emitted, so a double tap fires the action
    // once.
    return RxView.clicks( mBtnAction )
        .throttleFirst( 500, TimeUnit.MILLISECONDS );
  }

  /**
   * Loads avatar to the avatar image view. Avatar is clipped to a rounded corners rectangle.
   *
   * @param url the url
   */
  public void loadAvatar( String url ) {
    mIVAvatar.setVisibility( VISIBLE );
    // The image is scaled to an mAvatarSize square and centre-cropped to fill it. The placeholder
    // shows while loading and on failure.
    Picasso.get().load( url )
        .placeholder( R.drawable.ic_avatar )
        .resize( mAvatarSize, mAvatarSize )
        .centerCrop()
        .transform( new RoundedTransformation() )
        .into( mIVAvatar );
  }

  /**
   * Loads avatar from default avatar resource.
   */
  public void loadAvatarDefault() {
    loadAvatar( R.drawable.ic_avatar );
  }

  /**
   * Loads avatar from a resource. Avatar is clipped to a rounded corners rectangle.
   *
   * @param resource the resource
   */
  public void loadAvatar( int resource ) {
    mIVAvatar.setVisibility( VISIBLE );
    // Unlike the URL overload, there is no resize or crop, so the drawable keeps its own size.
    Picasso.get().load( resource )
        .transform( new RoundedTransformation() )
        .into( mIVAvatar );
  }

  /**
   * Sets text.
   *
   * @param text the text
   */
  public void setText( CharSequence text ) {
    mTVText.setText( text );
    // Null or empty text hides the view, so no blank line is left in the card.
    mTVText.setVisibility( TextUtils.isEmpty( text ) ? GONE : VISIBLE );
  }

  /**
   * Init.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  private void init( Context context, AttributeSet attrs ) {
    // Inflation must come before bind, which looks up the children by id and throws if one is
    // missing.
    inflate( context, R.layout.layout_notification_card, this );

    ButterKnife.bind( this );

    // The bound dimensions are zero until bind has run, so these calls must stay after it.
    setCardElevation( mElevation );
    setRadius( mCornerRadius );

    // Lets content reach the card edges instead of being padded inside the rounded corners. The
    // pre-21 accent draws its own rounded corners to match.
    setPreventCornerOverlap( false );

    // Read custom attributes
    Drawable avatar = null;
    Drawable icon = null;
    String text = null;
    String actionText = null;
    // Colour int 0 is fully transparent, so with no accent attribute the strip is invisible.
    int accentColor = 0;
    // These defaults are the layout's own colours, so absent attributes keep the layout styling.
    int textColor = mTVText.getTextColors().getDefaultColor();
    int actionColor = mBtnAction.getTextColors().getDefaultColor();

    if( attrs != null ) {
      final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.NotificationCard );

      // Accent color
      accentColor = a.getColor( R.styleable.NotificationCard_nc_accentColor, accentColor );
      // Text and color
      text = a.getString( R.styleable.NotificationCard_nc_text );
      textColor = a.getColor( R.styleable.NotificationCard_nc_textColor, textColor );
      // Button text and color
      actionText = a.getString( R.styleable.NotificationCard_nc_actionText );
      actionColor = a.getColor( R.styleable.NotificationCard_nc_actionTextColor, actionColor );
      // Images
      avatar = a.getDrawable( R.styleable.NotificationCard_nc_avatar );
      icon = a.getDrawable( R.styleable.NotificationCard_nc_icon );

      // The TypedArray goes back to the pool here and must not be read after this.
      a.recycle();
    }

    // Set custom attributes
    if( avatar != null ) {
      mIVAvatar.setImageDrawable( avatar );
      mIVAvatar.setVisibility( VISIBLE );
    } else {
      mIVAvatar.setVisibility( GONE );
    }

    if( icon != null ) {
      mIVIcon.setImageDrawable( icon );
      mIVIcon.setVisibility( VISIBLE );
    } else {
      mIVIcon.setVisibility( GONE );
    }

    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      mAccentView.setBackgroundColor( accentColor );
    } else {
      GradientDrawable accentBg = new GradientDrawable();
      accentBg.setColor( accentColor );
      // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
      // bottom-left. With radius r, [r,r,0,0,0,0,r,r] rounds only the left corners.
      accentBg.setCornerRadii( new float[] {
          mCornerRadius, mCornerRadius, 0, 0, 0, 0, mCornerRadius, mCornerRadius
      } );
      mAccentView.setBackground( accentBg );
    }

    if( !TextUtils.isEmpty( text ) ) {
      mTVText.setVisibility( VISIBLE );
      mTVText.setText( text );
    } else {
      mTVText.setVisibility( GONE );
    }
    // The colour is set even when the text is hidden, so a later setText shows it in the right
    // colour.
    mTVText.setTextColor( textColor );

    if( !TextUtils.isEmpty( actionText ) ) {
      mBtnAction.setVisibility( VISIBLE );
      mBtnAction.setText( actionText );
    } else {
      mBtnAction.setVisibility( GONE );
    }
    mBtnAction.setTextColor( actionColor );
  }
}
