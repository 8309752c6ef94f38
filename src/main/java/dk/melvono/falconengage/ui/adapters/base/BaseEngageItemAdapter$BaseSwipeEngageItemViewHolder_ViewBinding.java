/*
 * Connects a swipe view holder's optional section header views to an inflated row view and
 * releases them again. The constructor stores the target holder and looks up the section container
 * and its title TextView by id, and either one stays null when the layout lacks it. unbind nulls
 * both fields and the stored target, so a second call throws.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class BaseEngageItemAdapter$BaseSwipeEngageItemViewHolder_ViewBinding implements Unbinder {
    private BaseEngageItemAdapter.BaseSwipeEngageItemViewHolder target;

    public BaseEngageItemAdapter$BaseSwipeEngageItemViewHolder_ViewBinding(BaseEngageItemAdapter.BaseSwipeEngageItemViewHolder target, View source) {
        this.target = target;

        target.mSectionHeader = source.findViewById(R.id.list_item_section_container);
        target.mTVSectionTitle = Utils.findOptionalViewAsType(source, R.id.list_item_section_header_title, "field 'mTVSectionTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseEngageItemAdapter.BaseSwipeEngageItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSectionHeader = null;
        target.mTVSectionTitle = null;
    }
}
