/*
 * Immutable pairing of a state code with the engage item it concerns. Each builder method fixes
 * one of the eight state codes, so callers need not pass the raw int. The public constructor still
 * accepts any int, so codes outside 5001–5008 can be built too.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.models.EngageItem;

public class OnEngageItemStateChangeEvent {
    /**
     * State codes run consecutively from 5001 to 5008, a range that does not overlap the action
     * codes of EngageItemActionEvent.
     */
    public static final int STATE_ASSIGNED = 5001;
    public static final int STATE_MARKED_AS_READ = 5002;
    public static final int STATE_DELETED = 5003;
    public static final int STATE_LIKED = 5004;
    public static final int STATE_FAVORITED = 5005;
    public static final int STATE_RETWEETED = 5006;
    public static final int STATE_UNPUBLISHED = 5007;
    public static final int STATE_NOTES = 5008;

    private final int mState;
    private final EngageItem mItem;

    /**
     * Stores both arguments unchecked, so the item may be null and the state any int.
     */
    public OnEngageItemStateChangeEvent(int state, EngageItem item) {
        this.mState = state;
        this.mItem = item;
    }

    public int getState() {
        return mState;
    }

    public EngageItem getItem() {
        return mItem;
    }




    // static factory method builders
    public static OnEngageItemStateChangeEvent buildAssignedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_ASSIGNED, item);
    }

    public static OnEngageItemStateChangeEvent buildMarkedAsReadEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_MARKED_AS_READ, item);
    }

    public static OnEngageItemStateChangeEvent buildDeletedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_DELETED, item);
    }

    public static OnEngageItemStateChangeEvent buildLikedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_LIKED, item);
    }

    public static OnEngageItemStateChangeEvent buildFavoritedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_FAVORITED, item);
    }

    public static OnEngageItemStateChangeEvent buildRetweetedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_RETWEETED, item);
    }

    public static OnEngageItemStateChangeEvent buildUnpublishedEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_UNPUBLISHED, item);
    }

    public static OnEngageItemStateChangeEvent buildNotesEvent(EngageItem item) {
        return new OnEngageItemStateChangeEvent(STATE_NOTES, item);
    }
}
