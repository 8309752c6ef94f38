/*
 * Two reusable click listeners. One starts ImageActivity on a list of image URLs at a start index;
 * the other opens a link through an ACTION_VIEW intent. Both take their data in the constructor
 * and start activities from the clicked view's context.
 */
package dk.melvono.falconengage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import dk.melvono.falconengage.ui.activities.ImageActivity;
import dk.melvono.falconengage.ui.adapters.image.GridItem;

import java.util.ArrayList;

/**
 * Click listeners for media views.
 */
public class ViewUtils {

    /**
     * Opens the image viewer on the given images, at the given index.
     */
    public static class ImageClickListener implements View.OnClickListener {
        /**
         * Kept by reference, so the URLs are read at click time rather than copied when the
         * listener is made.
         */
        private final ArrayList<String> mImageUrls;
        private final int mIndex;

        public ImageClickListener(ArrayList<String> imageUrls, int index) {
            mImageUrls = imageUrls;
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // ImageActivity reads the images as a list of GridItem, one per URL.
            final ArrayList<GridItem> items = new ArrayList<>();
            // A fresh list is built on each click; for example, three URLs give three GridItems in
            // the same order.
            for (String url : mImageUrls) {
                items.add(new GridItem(url));
            }

            final Context context = v.getContext();
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra(ImageActivity.MEDIA_ITEM_KEY, items);
            // The index is passed on unchanged, with no range check here.
            intent.putExtra(ImageActivity.MEDIA_ITEM_INDEX_KEY, mIndex);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the link in whatever app handles it. An empty link, or one that no app handles, does
     * nothing.
     */
    public static class LinkClickListener implements View.OnClickListener {
        private final String mUrl;

        public LinkClickListener(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mUrl)) {
                return;
            }

            final Context context = v.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // resolveActivity returns null when no installed app handles the intent, and then no
            // activity is started.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }
}
