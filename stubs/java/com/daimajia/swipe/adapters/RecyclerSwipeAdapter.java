/*
 * Stand-in for RecyclerSwipeAdapter of the AndroidSwipeLayout library (com.daimajia.swipe), which
 * no registry serves here. Written for this app from its callers: only the members the app uses.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * RecyclerView adapter whose rows hold a SwipeLayout. Rows bound through {@link #mItemManger}
 * are kept to at most one open row: opening one closes the others.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    /**
     * @return The id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Closes every open row at once, without animation.
     */
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public class ItemManager implements SwipeLayout.SwipeListener {
        // Rows are recycled and dropped by RecyclerView, so they are held weakly.
        private final Set<SwipeLayout> mLayouts = Collections.newSetFromMap(new WeakHashMap<>());
        private final Set<SwipeLayout> mOpenLayouts = Collections.newSetFromMap(new WeakHashMap<>());

        /**
         * Takes the row's SwipeLayout, or the row view holding it, under this manager.
         */
        public void bind(View view, int position) {
            // Open state here stays with the SwipeLayout view, not with the position: a recycled
            // row keeps the state it had, while the library remembers open positions and reapplies
            // them when a row is laid out.
            final SwipeLayout layout = view instanceof SwipeLayout ?
                    (SwipeLayout) view : (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (layout != null && mLayouts.add(layout)) {
                layout.addSwipeListener(this);
            }
        }

        void closeAllItems() {
            for (SwipeLayout layout : new ArrayList<>(mOpenLayouts)) {
                layout.close(false);
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            for (SwipeLayout other : new ArrayList<>(mOpenLayouts)) {
                if (other != layout) {
                    other.close(true);
                }
            }
            mOpenLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenLayouts.remove(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }

        @Override
        public void onDisabledSwipeToLeft(SwipeLayout layout) {
        }

        @Override
        public void onDisabledSwipeToRight(SwipeLayout layout) {
        }

        @Override
        public void onDisabledSwipeToTop(SwipeLayout layout) {
        }

        @Override
        public void onDisabledSwipeToBottom(SwipeLayout layout) {
        }

        @Override
        public void onDisabledSwipe(SwipeLayout layout) {
        }
    }
}
