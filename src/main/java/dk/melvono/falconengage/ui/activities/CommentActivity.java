/*
 * Shows the replies under one engage item, building on GenericCommentsActivity with a
 * RepliesAdapter made from the item and parent the base class holds. While viewing starts and
 * stops, it posts a socket viewing event addressed to the parent's falcon id. When the user leaves
 * through back or the home button, it returns the adapter's current item and parent, plus several
 * flags, as the activity result under the same extra keys EngageItemActionActivity uses to open
 * screens.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.socketevent.SendSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.adapters.replies.RepliesAdapter;

/**
 * Activity for viewing comment replies for a post
 */
public class CommentActivity extends GenericCommentsActivity<RepliesAdapter> {

    private boolean markedAllAsRead = false;
    private boolean deletedAll = false;
    private String moderatorStatusChange;
    private boolean usedTemplate = false;

    @Override
    protected TrackingEnums.ScreenName getScreenName(){
        return TrackingEnums.ScreenName.REPLIES;
    }

    @Override
    protected RepliesAdapter createAdapter(Context context) {
        // The adapter is bound to mItem and mItemParent from the base class, so those must already
        // be set when the adapter is created.
        return new RepliesAdapter(this, mItem, mItemParent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.replies_title));

        mBtnNewMessages.setText(R.string.notification_new_reply);
        mCommentInputView.setHintText(getString(R.string.replies_hint_writereply));
    }

    @Override
    protected void sendViewingEvent(boolean startViewing){
        // Nothing is sent until an adapter exists and it has a parent; the startViewing flag is
        // passed straight into the viewing event.
        if (mAdapter != null){
            EngageItem parent = mAdapter.getContextEngageItemParent();
            if (parent != null){
                String sendTo = parent.getFalcon().getId();
                SendSocketEvent sendSocketEvent = SocketEventFactory.buildViewingEvent(sendTo, startViewing).wrap();
                EventBus.getDefault().post(sendSocketEvent);
            }
        }
    }

    @Override public void onBackPressed() {
        // When leaveYoutubeFullscreen returns true, the back press only leaves full screen and the
        // activity stays open; otherwise the result is set before super finishes the activity,
        // because setResult must come before finishing to reach the caller.
        if (!leaveYoutubeFullscreen()) {
            setResultData();
            super.onBackPressed();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the home button sets result data, and every item, home included, still falls
            // through to super.
            case android.R.id.home:
                setResultData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys arg_item and arg_parent equal ARG_ITEM and ARG_PARENT in EngageItemActionActivity.
     * The result is always RESULT_OK, and mAdapter must not be null here.
     */
    public void setResultData(){
        Intent intent = new Intent();
        intent.putExtra("arg_item", mAdapter.getContextEngageItem());
        intent.putExtra("arg_parent", mAdapter.getContextEngageItemParent());
        intent.putExtra("deletedAll", deletedAll);
        intent.putExtra("markedAllAsRead", markedAllAsRead);
        intent.putExtra("moderatorStatusChange", moderatorStatusChange);
        setResult(RESULT_OK, intent);
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }
}
