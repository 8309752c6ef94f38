/*
 * Looks up every view of the post header layout by resource id, stores each in the matching
 * PostViewHolder field, and reads the avatar size dimension into mAvatarSize. The constructor does
 * all lookups at once, so the holder's fields are usable only after it returns. unbind() then
 * nulls the view fields and may run once per binding; a second call throws IllegalStateException.
 * A missing id or a view of another class makes the constructor fail, and the quoted field name
 * identifies which binding failed.
 */
package dk.melvono.falconengage.ui.adapters.comments;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.MediaContainer;
import dk.melvono.falconengage.ui.widget.NotificationCard;

public class PostAdapter$PostViewHolder_ViewBinding implements Unbinder {

    /**
     * Holds the bound holder until unbind() and is null afterwards, which is how a repeated
     * unbind() is detected.
     */
    private PostAdapter.PostViewHolder target;

    public PostAdapter$PostViewHolder_ViewBinding(PostAdapter.PostViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: if the layout lacks the id or the view is not of the given
        // class, butterknife throws and names the field from the description string.
        target.mNotificationCardNotes = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_notification_notes, "field 'mNotificationCardNotes'", NotificationCard.class);
        target.mNotificationCardViewing = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_notification_viewing, "field 'mNotificationCardViewing'", NotificationCard.class);
        target.mNotificationCardDeleted = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_notification_deleted, "field 'mNotificationCardDeleted'", NotificationCard.class);
        target.mNotificationCardUnpublished = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_notification_unpublished, "field 'mNotificationCardUnpublished'", NotificationCard.class);
        target.mIVAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_avatar, "field 'mIVAvatar'", ImageView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_title, "field 'mTVTitle'", TextView.class);
        target.mTVTime = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_time, "field 'mTVTime'", TextView.class);
        target.mIVNetworkIcn = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_network_icn, "field 'mIVNetworkIcn'", ImageView.class);
        target.mTVDescription = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_description, "field 'mTVDescription'", TextView.class);
        target.mTVText = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_text, "field 'mTVText'", TextView.class);
        // Plain View fields use findRequiredView, which checks that the view is present but needs
        // no cast. The same holds for mCommentLoader and mCommentOnlyUnreadLayout below.
        target.mClickReceiver = Utils.findRequiredView(source, R.id.list_item_detail_header_clicks, "field 'mClickReceiver'");
        target.mMediaContainer = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_media_container, "field 'mMediaContainer'", MediaContainer.class);
        target.mBtnStatusLiked = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_status_liked_btn, "field 'mBtnStatusLiked'", Button.class);
        target.mBtnStatusFavorited = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_status_favorited_btn, "field 'mBtnStatusFavorited'", Button.class);
        target.mBtnStatusRetweeted = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_status_retweeted_btn, "field 'mBtnStatusRetweeted'", Button.class);
        target.mCommentLoader = Utils.findRequiredView(source, R.id.list_item_detail_header_comment_loader, "field 'mCommentLoader'");
        target.mTVCommentLoaderText = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_comment_loader_text, "field 'mTVCommentLoaderText'", TextView.class);
        target.mCommentLoaderProgressBar = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_comment_loader_progressBar, "field 'mCommentLoaderProgressBar'", ProgressBar.class);
        target.mCommentOnlyUnreadLayout = Utils.findRequiredView(source, R.id.list_item_detail_header_unread_only, "field 'mCommentOnlyUnreadLayout'");
        target.mTVCommentOnlyUnreadText = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_unread_only_text, "field 'mTVCommentOnlyUnreadText'", TextView.class);
        target.mSwitchCommentOnlyUnread = Utils.findRequiredViewAsType(source, R.id.list_item_detail_header_unread_only_switch, "field 'mSwitchCommentOnlyUnread'", Switch.class);

        Context context = source.getContext();
        // The dimension is read through the inflated view's context, so it follows that context's
        // display density. getDimensionPixelSize returns a whole number of pixels.
        target.mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
    }

    @Override
    public void unbind() {
        PostAdapter.PostViewHolder target = this.target;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The stored reference is cleared before the fields, working on the local copy, so any
        // later unbind() hits the null check above.
        this.target = null;

        // Only view references are nulled here; mAvatarSize is a primitive and keeps its value.
        target.mNotificationCardNotes = null;
        target.mNotificationCardViewing = null;
        target.mNotificationCardDeleted = null;
        target.mNotificationCardUnpublished = null;
        target.mIVAvatar = null;
        target.mTVTitle = null;
        target.mTVTime = null;
        target.mIVNetworkIcn = null;
        target.mTVDescription = null;
        target.mTVText = null;
        target.mClickReceiver = null;
        target.mMediaContainer = null;
        target.mBtnStatusLiked = null;
        target.mBtnStatusFavorited = null;
        target.mBtnStatusRetweeted = null;
        target.mCommentLoader = null;
        target.mTVCommentLoaderText = null;
        target.mCommentLoaderProgressBar = null;
        target.mCommentOnlyUnreadLayout = null;
        target.mTVCommentOnlyUnreadText = null;
        target.mSwitchCommentOnlyUnread = null;
    }
}
