/*
 * Immutable record of an action code, a list position, an engage item and its parent item; the one
 * constructor fixes every field and the getters read them back.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.models.EngageItem;

public class EngageItemActionEvent {
	/**
	 * Action codes are plain ints in three blocks (0–10, 50–52, 102), and the constructor accepts
	 * any int, so unlisted values pass through unchanged.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_VIEW_POST_DETAILS = 1;
	public static final int ACTION_VIEW_REPLIES = 2;
	public static final int ACTION_BEGIN_ADD_REPLY = 3;
	public static final int ACTION_ASSIGN = 4;
	public static final int ACTION_MARK_AS_READ = 5;
	public static final int ACTION_DELETE = 6;
	public static final int ACTION_LIKE = 7;
	public static final int ACTION_FAVORITE = 8;
	public static final int ACTION_RETWEET = 9;
	public static final int ACTION_SHOW_NOTES= 10;
	public static final int ACTION_CLICK = 50;
	public static final int ACTION_1 = 51;
	public static final int ACTION_2 = 52;
	public static final int ACTION_ITEM_DISABLED = 102;

	private final int mAction;
	private final EngageItem mItem;
	private final EngageItem mParentItem;
	private final int mPosition;

	/**
	 * Arguments are stored as given, with no range check on action or position.
	 */
	public EngageItemActionEvent(int action, int position, EngageItem item, EngageItem parentItem) {
		this.mAction = action;
		this.mPosition = position;
		this.mItem = item;
		this.mParentItem = parentItem;
	}

	public int getAction() {
		return mAction;
	}

	public int getPosition() {
		return mPosition;
	}

	public EngageItem getItem() {
		return mItem;
	}

	public EngageItem getParentItem() {        //for getting parent item
		return mParentItem;
	}
}
