/*
 * Shows a reply thread as a list with two fixed rows, the root comment at position 0 and a
 * reply-count header at position 1, followed by the replies handled by GenericCommentsAdapter. The
 * constructor seeds the list from the root's stored replies. A refresh clears the rows and asks
 * the superclass to load comments again. onCommentsLoaded then takes only the entry equal to the
 * context item and adds its replies. View types for positions 0 and 1 are decided here, and every
 * other position is delegated to the superclass.
 */
package dk.melvono.falconengage.ui.adapters.replies;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.GetCommentsForEngageItemEvent;
import dk.melvono.falconengage.ui.adapters.base.BaseViewHolder;
import dk.melvono.falconengage.ui.adapters.base.GenericCommentsAdapter;
import dk.melvono.falconengage.utils.EngageConversationFilterUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RepliesAdapter extends GenericCommentsAdapter {

	private static final int VIEW_TYPE_ROOT_COMMENT = 105;
	private static final int VIEW_TYPE_REPLY_COUNT = 106;

	public RepliesAdapter(Context context, EngageItem engageItemRoot,
						  EngageItem contextEngageItemParent) {
		super(context, engageItemRoot);
		setFilter(EngageConversationFilterUtils.buildDefaultConversationFilter());
		setContextEngageItemParent(contextEngageItemParent);
		// Gives the root a non-null reply list, so addItemsStart always receives a list, even if
		// it is empty.
		if(engageItemRoot.getReplies() == null) {
			engageItemRoot.setReplies(new ArrayList<EngageItem>());
		}
		addItemsStart(engageItemRoot.getReplies());
	}

	@Override
	public void onRefresh() {
		// Clears the existing rows first, so reloaded replies are not added on top of the old
		// ones.
		removeAllItems();
		loadComments(0, 50);
	}

	@Override
	protected void onCommentsLoaded(GetCommentsForEngageItemEvent event) {
		List<EngageItem> items = event.getItems();
		for (EngageItem item : items) {
			// Only the entry matching the context item is used: it is updated, its replies are
			// added and the reply count row is re-bound. The rest of the result is ignored. If
			// nothing matches, no rows are added.
			if(EngageItemUtils.equals(item, mContextEngageItem)) {
				updateItem(item);
				addItemsStart(item.getReplies());
				// Position 1 is the reply-count row, so re-binding it makes the shown count match
				// the replies just added.
				notifyItemChanged(1);
				return;
			}
		}

	}

	@Override
	protected String getGroupingDate(EngageItem item) {
		// Returns null for every item, so no reply is given a grouping date.
		return null;
	}

	@Override
	protected int getHeaderCount() {
		// The root comment and the reply-count row sit ahead of the replies, so the first reply is
		// at position 2.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only positions 0 and 1 get this adapter's own types. A reply at position 2 or later uses
		// whatever type the superclass returns.
		switch (position) {
			case 0:
				return VIEW_TYPE_ROOT_COMMENT;
			case 1:
				return VIEW_TYPE_REPLY_COUNT;
			default:
				return super.getItemViewType(position);
		}

	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEW_TYPE_ROOT_COMMENT:
				return new EngageRootCommentViewHolder(inflater.inflate(R.layout.list_item_detail_comment, parent, false));
			case VIEW_TYPE_REPLY_COUNT:
				return new ReplyCountViewHolder(inflater.inflate(R.layout.list_item_section, parent, false));
			default:
				return super.onCreateViewHolder(parent, viewType);
		}

	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same swipe container id is returned for every position, including the two fixed
		// rows.
		return R.id.list_item_detail_container;
	}

	class ReplyCountViewHolder extends BaseViewHolder {
		@BindView(R.id.list_item_section_header_title) TextView mTVHeader;

		ReplyCountViewHolder(View view) {
			super(view);
			// The cast requires the header's parent in list_item_section to be a FrameLayout, or
			// it throws ClassCastException. It also needs mTVHeader to be set by the time
			// super(view) returns. Otherwise this line throws NullPointerException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTVHeader.getLayoutParams();
			params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			mTVHeader.setLayoutParams(params);
		}

		@Override
		protected void bind(Context context, int position) {
			// Exactly 1 selects the singular string, and any other count, 0 included, selects the
			// plural. For example, 3 replies gives "3" followed by a space and the plural text.
			int count = mContextEngageItem.getReplies().size();
			String replies = context.getString(count == 1 ?
					R.string.detail_stats_reply_text : R.string.detail_stats_replies_text);
			mTVHeader.setText(String.format(Locale.getDefault(), "%d %s", count, replies));
		}
	}

	class EngageRootCommentViewHolder extends EngageDetailItemViewHolder {
		EngageRootCommentViewHolder(View view) {
			super(view);
		}

		@Override
		protected boolean showRepliesButton() {
			return false;
		}
	}
}
