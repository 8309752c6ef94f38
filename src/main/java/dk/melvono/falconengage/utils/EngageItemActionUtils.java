/*
 * Applies user actions on engage items (like or favorite, retweet, assignment, notes, priority,
 * spam, sentiment, delete, mark as read) by changing the in-memory model and, for most actions,
 * sending a network request. Each local change posts an OnEngageItemStateChangeEvent on the
 * default EventBus so listeners can redraw. Delete and mark as read first snapshot the item and
 * all its replies with saveState; restoreEngageItem later rolls that snapshot back and reposts its
 * events, while clearSavedState drops it. The parent counter helpers read the child's flag as it
 * stands, so calling them after a toggle moves the parent count the same way.
 */
package dk.melvono.falconengage.utils;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.models.Twitter;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.service.Network2;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingUtils;

import java.util.List;

public class EngageItemActionUtils
{
    // =================== Like Or Favorite =================== //

    public static void toggleLikeOrFavorite(EngageItem item)
    {
        // The request goes out first. The local state below is then taken as the opposite of
        // whatever isItemLiked reports after this call.
        Network2.getInstance().toggleLike(item);

        String id = item.getFalcon().getId();
        Constants.NetworkType network = EngageItemUtils.getNetworkType(item);
        boolean liked = EngageItemUtils.isItemLiked(item);
        // The new state is the negation of the current one. For example, a liked Facebook item
        // gives favorite false, so its like count drops by one and the socket event carries false.
        boolean favorite = !liked;

        // Networks other than Facebook and Twitter get only the request above, with no local
        // change and no socket event.
        switch(network)
        {
            case FACEBOOK:
                onLikeChanged(item, favorite, App.data.getUserEnvironment().getId());
                // The model is updated and its state event posted before the socket event is
                // built, wrapped and posted on the same bus.
                EventBus.getDefault().post(SocketEventFactory.buildFacebookLikeEvent(id, favorite).wrap());
                break;
            case TWITTER:
                onFavoriteChanged( item, favorite, App.data.getUserEnvironment().getId() );
                EventBus.getDefault().post( SocketEventFactory.buildTwitterFavouriteEvent( id, favorite ).wrap() );
                break;
        }
    }

    public static void onLikeChanged(EngageItem item, boolean liked, String userId)
    {
        // The count rises by one on a like and falls by one on an unlike, so 4 becomes 5 or 3. No
        // lower bound is applied.
        item.getMeta().setLikeCount( item.getMeta().getLikeCount() + ( liked ? 1 : -1 ) );
        // A like records the current user as the liker, and an unlike clears it.
        item.getFacebook().setLikedBy( liked ? userId : "" );
        EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildLikedEvent(item));
    }

    public static void onFavoriteChanged(EngageItem item, boolean favorite, String userId)
    {
        item.getTwitter().setFavorited( favorite );
        EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildFavoritedEvent(item));
    }

    public static void onRetweeted(EngageItem item, String userId)
    {
        Twitter twitter = item.getTwitter();
        if( twitter != null )
        {
            // The flag is true only when the retweeter is the current user, and TextUtils.equals
            // also treats two null ids as equal. The retweeter id is stored either way. With no
            // Twitter data, nothing changes and no event is posted.
            boolean retweetedByMe = TextUtils.equals( userId, App.data.getUserEnvironment().getId() );
            twitter.setRetweetedByMe( retweetedByMe );
            twitter.setRetweetedByMeInFalcon( retweetedByMe );
            twitter.setRetweeterUserId( userId );
            EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildRetweetedEvent(item));
        }
    }

    // =================== Assign =================== //

    public static void assignToUser(EngageItem item, String assigneeId, boolean selected, String userId)
    {
        // A null item or a null Falcon part skips both the local change and the request.
        if( item != null )
        {
            Falcon falcon = item.getFalcon();
            if( falcon != null )
            {
                // The local assignee and event are set right before the request is issued, not from
                // its callback, so an error posted at once (offline) rolls them back.
                onAssigned( item, assigneeId );
                // The selected flag goes to the request unchanged, while the local assignee above
                // is set whatever its value.
                Network.assignPostToUser( userId, falcon.getId(), assigneeId, selected, TrackingUtils.buildAssignTrackingCallback( item, userId, null, TrackingEnums.TrackingAssigmentType.USER ) );
            }
        }
    }

    public static void assignToEmail(EngageItem item, String note, String assigneeId, List<String> to, List<String> cc)
    {
        if( item != null )
        {
            Falcon falcon = item.getFalcon();
            // Both to and cc must be non-null and are copied into arrays of their exact size.
            // Unlike assignToUser, this path does not call onAssigned, so the local assignee stays
            // as it was.
            if( falcon != null )
                Network.assignToEmail( note, assigneeId, to.toArray( new String[ to.size() ] ), cc.toArray( new String[ cc.size() ] ), falcon.getId(), TrackingUtils.buildAssignTrackingCallback( item, assigneeId, note, TrackingEnums.TrackingAssigmentType.EMAIL ) );
        }
    }

    public static void unassign(EngageItem item)
    {
        // There are no null checks here, so the item and its Falcon part must both exist. The
        // local assignee is cleared only after the request is issued.
        Network.unassignPost( item.getFalcon().getId(), TrackingUtils.buildUnassignTrackingCallback(item, TrackingEnums.TrackingAssigmentType.USER) );
        onAssigned(item, null);
    }

    /**
     * Assignment and unassignment both pass through here, and a null assigneeId marks the item as
     * unassigned.
     */
    public static void onAssigned(EngageItem item, String assigneeId)
    {
        if( item != null )
        {
            Falcon falcon = item.getFalcon();
            if( falcon != null )
            {
                falcon.setAssigneeId( assigneeId );
                EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildAssignedEvent(item));
            }
        }
    }

    // =================== Notes =================== //

    public static void addNote(EngageItem item, String text)
    {
        if( item != null )
        {
            Falcon falcon = item.getFalcon();
            if( falcon != null )
            {
                // The request is sent first, and then the note is appended to the local copy.
                Network.addNoteToEngageItem( text, falcon.getId(), TrackingUtils.buildSaveNoteTrackingCallback(item) );
                onNoteAdded( item, text );
            }
        }
    }

    public static void onNoteAdded(EngageItem item, String note)
    {
        if( item != null )
        {
            Falcon falcon = item.getFalcon();
            if( falcon != null )
            {
                String currentNotes = falcon.getNotes();
                // A new note goes on its own line after existing notes, so "a" plus "b" gives
                // "a\nb". When current notes are null or empty, the note alone is stored.
                String resultNotes = !TextUtils.isEmpty(currentNotes) ? currentNotes.concat("\n").concat(note) : note;
                falcon.setNotes( resultNotes );
                EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildNotesEvent(item));
            }
        }
    }

    // ===================  Mark as Priority  =================== //
    public static void changePriorityEngageItem(EngageItem engageItem, EngageItem parent)
    {
        // The item and its Falcon part are required. The parent is optional, and its id is sent as
        // null when it is absent.
        String engageItemId = engageItem.getFalcon().getId();
        String parentId = parent != null ? parent.getFalcon().getId() : null;

        boolean isPriority = EngageItemUtils.isEngageItemPriority(engageItem);
        // Level 1 marks the item as priority and 0 clears it. The request carries the new state,
        // so a priority item gets level 0 and the request sends false.
        engageItem.getPrediction().setUserPriorityLevel(isPriority ? 0 : 1 );

        // The callback is null, so no result is handled and no saved state is involved.
        Network.markAsPriorityActionEngageItem(engageItemId, parentId, !isPriority, null);
    }

    // ===================  Mark as Spam  =================== //
    public static void changeSpamEngageItem(EngageItem engageItem, EngageItem parent)
    {
        String engageItemId = engageItem.getFalcon().getId();
        String parentId = parent != null ? parent.getFalcon().getId() : null;

        boolean isSpam = EngageItemUtils.isEngageItemSpam(engageItem);

        // userSpam flips between 1 and 0, and the request sends the matching new flag.
        if( !isSpam )
        {
            engageItem.getPrediction().setUserSpam( 1 );
        }
        else
        {
            engageItem.getPrediction().setUserSpam( 0 );
        }

        Network.markAsSpamActionEngageItem(engageItemId, parentId, !isSpam, null);
    }

    // ===================  Change Sentiment  =================== //
    public static void changeSentimentEngageItem(EngageItem engageItem, EngageItem parent, double selectedSentiminent)
    {
        engageItem.getPrediction().setUserSentiment(selectedSentiminent);
        // The model keeps the double, but the request gets it cast to int, which truncates toward
        // zero, so 0.7 is sent as 0.
        Network.addSentimentEngageItem((int) selectedSentiminent, engageItem.getFalcon().getId(), parent != null ? parent.getFalcon().getId() : null, null);
    }

    // ===================  Deleting an EngageItem  =================== //
    public static void deletingEngageItem(EngageItem engageItem)
    {
        // The snapshot is taken before any change so restoreEngageItem can undo it. No network
        // request is made here.
        saveState(engageItem);
        onDeletedEngageItem(engageItem, App.data.getUserEnvironment().getId());
    }

    public static void onDeletedEngageItem(EngageItem engageItem, String userId)
    {
        if( engageItem != null )
        {
            Falcon falcon = engageItem.getFalcon();
            // An item already marked deleted gets no update and no event, but the recursion below
            // still reaches its replies.
            if( falcon != null && falcon.getNetworkStatus() != Constants.NetworkStatus.DELETED )
            {
                falcon.setNetworkStatus(Constants.NetworkStatus.DELETED);
                falcon.setModeratorId(userId);
                EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildDeletedEvent(engageItem));
            }

            List<EngageItem> replies = engageItem.getReplies();
            if( replies != null )
                for( EngageItem comment : replies )
                    onDeletedEngageItem(comment, userId);
        }
    }

    // ===================  Marking as Read  =================== //
    public static void markingAsReadEngageItem(EngageItem engageItem)
    {
        saveState(engageItem);
        onMarkedAsReadEngageItem(engageItem, App.data.getUserEnvironment().getId());
    }

    public static void onMarkedAsReadEngageItem(EngageItem engageItem, String userId)
    {
        if( engageItem != null )
        {
            Falcon falcon = engageItem.getFalcon();
            // An item already read is skipped the same way, while its replies are still visited.
            if( falcon != null && falcon.getReadStatus() != Constants.ReadStatus.READ )
            {
                falcon.setReadStatus(Constants.ReadStatus.READ);
                falcon.setModeratorId(userId);
                EventBus.getDefault().post(OnEngageItemStateChangeEvent.buildMarkedAsReadEvent(engageItem));
            }

            List<EngageItem> replies = engageItem.getReplies();
            if( replies != null )
                for( EngageItem comment : replies )
                    onMarkedAsReadEngageItem(comment, userId);
        }
    }

    // =================== Saving Current EngageItem State =================== //

    private static void saveState(EngageItem item)
    {
        if( item != null )
        {
            // Each item stores its own state, and replies are handled by the recursion beneath,
            // covering the whole reply tree.
            item.saveState();

            List<EngageItem> replies = item.getReplies();
            if( replies != null )
                for( EngageItem comment : replies )
                    saveState( comment );
        }
    }

    // =================== Restoring result =================== //

    public static void restoreEngageItem(EngageItem item)
    {
        if( item != null )
        {
            // restoreSavedState returns the events describing what it put back. Posting each one
            // lets listeners redraw the restored values for every item in the tree.
            List<OnEngageItemStateChangeEvent> events = item.restoreSavedState();
            if( events != null )
                for( OnEngageItemStateChangeEvent eventRestore : events )
                    EventBus.getDefault().post( eventRestore );

            List<EngageItem> replies = item.getReplies();
            if( replies != null )
                for( EngageItem comment : replies )
                    restoreEngageItem( comment );
        }
    }

    // =================== Cleaning Saved State of EngageItem  =================== //

    // Drops the saved state once the status changes have been confirmed
    public static void confirmedStatusChanged(EngageItem item)
    {
        // Confirmation simply drops the snapshots for the item and all its replies.
        clearSavedState( item );
    }

    public static void clearSavedState(EngageItem item)
    {
        if( item != null )
        {
            item.clearSavedState();

            List<EngageItem> replies = item.getReplies();
            if( replies != null )
                for( EngageItem comment : replies )
                    clearSavedState( comment );
        }
    }

    // =================== Parent Counters ===================
    public static void modifyParentPriorityCount( EngageItem engageItem, EngageItem parentEngageItem)
    {
        if( parentEngageItem != null && parentEngageItem.getMeta() != null )
        {
            // A null count on the parent is treated as 0.
            int importantComenntsCount = 0;

            if( parentEngageItem.getMeta().getImportantCommentsCount() != null )
                importantComenntsCount = parentEngageItem.getMeta().getImportantCommentsCount();

            // A child at level 1 adds one and any other level subtracts one, so a parent count of
            // 3 becomes 4 or 2. No floor is applied.
            if( engageItem.getPrediction().getUserPriorityLevel() == 1 )
                parentEngageItem.getMeta().setImportantCommentsCount(importantComenntsCount + 1 );
            else
                parentEngageItem.getMeta().setImportantCommentsCount(importantComenntsCount - 1 );
        }
    }

    public static void modifyParentSpamCount(EngageItem engageItem, EngageItem parentEngageItem)
    {
        if( parentEngageItem != null && parentEngageItem.getMeta() != null )
        {
            int spamComenntsCount = 0;
            if( parentEngageItem.getMeta().getSpamCommentsCount() != null )
                spamComenntsCount = parentEngageItem.getMeta().getSpamCommentsCount();

            // A child with userSpam 1 adds one and any other value subtracts one, so a null parent
            // count becomes 1 or -1.
            if( engageItem.getPrediction().getUserSpam() == 1 )
                parentEngageItem.getMeta().setSpamCommentsCount( spamComenntsCount + 1 );
            else
                parentEngageItem.getMeta().setSpamCommentsCount( spamComenntsCount - 1 );
        }
    }

    /**
     * The count being incremented belongs to the item passed in. Its meta must be non-null, and a
     * null count becomes 1.
     */
    public static void increaseParentCommentCount( EngageItem engageItem )
    {
        int commentCount = 0;
        if( engageItem.getMeta().getCommentCount() != null )
            commentCount = engageItem.getMeta().getCommentCount();

        engageItem.getMeta().setCommentCount( commentCount + 1 );
    }
}
