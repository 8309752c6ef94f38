/*
 * Conversation screen built on GenericCommentsActivity. It supplies a PostAdapter for the
 * inherited item, sets the screen's texts and starts loading comments. It announces viewing over
 * the socket through the EventBus and merges results from the notes, comment, assign and retweet
 * screens into the adapter. On back it returns the adapter's context item as its result.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.socketevent.SendSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.adapters.comments.PostAdapter;
import dk.melvono.falconengage.utils.EngageConversationFilterUtils;
import dk.melvono.falconengage.utils.EngageItemActionUtils;

/**
 * Activity for viewing a post (the conversation) with its comments. It returns the updated post
 * under ARG_ITEM, which the feed reads for POST_VIEW_REQUEST_CODE.
 */
public class PostActivity extends GenericCommentsActivity<PostAdapter> {

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return TrackingEnums.ScreenName.COMMENTS;
    }

    @Override
    protected PostAdapter createAdapter(Context context) {
        PostAdapter adapter = new PostAdapter(context, mItem);
        // Every new adapter starts with the default conversation filter.
        adapter.setFilter(EngageConversationFilterUtils.buildDefaultConversationFilter());
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBtnNewMessages.setText(R.string.notification_new_comment);
        mCommentInputView.setHintText(getString(R.string.detail_hint_writecomment));

        // mAdapter must already be set by super.onCreate, because it is used here without a null
        // check.
        mAdapter.reloadComments();
    }

    @Override
    protected void sendViewingEvent(boolean startViewing) {
        // The post is its own context, so the event goes to the post's falcon id.
        if (mAdapter != null && mAdapter.getContextEngageItem() != null) {
            String sendTo = mAdapter.getContextEngageItem().getFalcon().getId();
            // The viewing event is wrapped and posted on the default EventBus; whichever
            // subscriber handles SendSocketEvent does the sending.
            SendSocketEvent sendSocketEvent = SocketEventFactory.buildViewingEvent(sendTo, startViewing).wrap();
            EventBus.getDefault().post(sendSocketEvent);
        }
    }

    /**
     * Results of the screens opened from here. The state changes are posted after onResume has
     * registered the adapter, as the feed does for the assignee picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case COMMENT_VIEW_REQUEST_CODE:
            // Both screens hand back the whole changed item, which replaces the adapter's copy; a
            // missing extra is ignored.
            case NOTES_REQUEST_CODE: {
                EngageItem returnedItem = (EngageItem) data.getSerializableExtra(ARG_ITEM);
                if (returnedItem != null) {
                    mAdapter.updateItem(returnedItem);
                }
                break;
            }
            // Assign and retweet hand back only ids, so the item is looked up in the adapter now;
            // if it is not found, nothing is posted.
            case ASSIGN_REQUEST_CODE: {
                String assigneeId = data.getStringExtra(AssignActivity.RESULT_ASSIGNEE_ID);
                EngageItem item = mAdapter.findItemById(data.getStringExtra(AssignActivity.RESULT_ITEM_ID));
                if (item != null) {
                    // The item found here is captured by the lambda, so the later task uses it
                    // even if the adapter changes in between.
                    mHandler.post(() -> EngageItemActionUtils.onAssigned(item, assigneeId));
                }
                break;
            }
            // Same pattern as assigning, with the retweeting user's id.
            case RETWEET_REQUEST_CODE: {
                String retweeterId = data.getStringExtra(RetweetActivity.RESULT_RETWEETER_USER_ID);
                EngageItem item = mAdapter.findItemById(data.getStringExtra(RetweetActivity.RESULT_ITEM_ID));
                if (item != null) {
                    mHandler.post(() -> EngageItemActionUtils.onRetweeted(item, retweeterId));
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // As in CommentActivity: back first leaves a full-screen YouTube video, else it hands the
        // updated post back.
        if (!leaveYoutubeFullscreen()) {
            // The result must be set before super finishes the activity.
            Intent intent = new Intent();
            // Returns the adapter's context item, the same one sendViewingEvent reads, so the feed
            // gets whatever updates the adapter holds.
            intent.putExtra(ARG_ITEM, mAdapter.getContextEngageItem());
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }
}
