/*
 * Immutable record of one item and whether the action liked or unliked it, both set in the
 * constructor.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.models.EngageItem;

public class LikeActionEvent {

    private final EngageItem mItem;
    private final boolean mLiked;

    public LikeActionEvent(EngageItem item, boolean liked) {
        mItem = item;
        mLiked = liked;
    }

    public EngageItem getItem() {
        return mItem;
    }

    public boolean isLiked() {
        return mLiked;
    }
}
