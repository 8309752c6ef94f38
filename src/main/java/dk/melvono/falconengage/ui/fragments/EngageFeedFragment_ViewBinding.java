/*
 * Binds the views of an EngageFeedFragment layout to that fragment's fields, and clears them
 * again. The constructor looks up each required view by id in source and assigns it, typed, to the
 * target. unbind nulls every field and the stored target, so a second unbind throws.
 */
package dk.melvono.falconengage.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.HeadsUpButton;

public class EngageFeedFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the bindings as cleared.
   */
  private EngageFeedFragment target;

  /**
   * Each lookup fails with an error naming the field when the id is missing or the view has
   * another type; noItemsLayout is kept as a plain View with no type check.
   */
  public EngageFeedFragment_ViewBinding(EngageFeedFragment target, View source) {
    this.target = target;

    target.mBtnNewMessage = Utils.findRequiredViewAsType(source, R.id.fragment_engage_feed_newmesssage, "field 'mBtnNewMessage'", HeadsUpButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_engage_feed_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.fragment_engage_feed_swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.noItemsLayout = Utils.findRequiredView(source, R.id.fragment_engage_feed_noitemslayout, "field 'noItemsLayout'");
    target.noItemsImage = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_noitems_icn, "field 'noItemsImage'", ImageView.class);
    target.noItemsTitle = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_noitems_title, "field 'noItemsTitle'", TextView.class);
    target.noItemsDescription = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_noitems_description, "field 'noItemsDescription'", TextView.class);
    target.noItemsButton = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_noitems_button, "field 'noItemsButton'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    EngageFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the null check above makes unbind single-use.
    this.target = null;

    // Dropping these references lets the fragment outlive its view without holding the destroyed
    // views.
    target.mBtnNewMessage = null;
    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
    target.noItemsLayout = null;
    target.noItemsImage = null;
    target.noItemsTitle = null;
    target.noItemsDescription = null;
    target.noItemsButton = null;
    target.tabLayout = null;
    target.mToolbar = null;
  }
}
