package dk.melvono.falconengage.ui.adapters.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager adapter for images.
 */
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Never null. setData copies into this same list instead of replacing it, so a list returned
     * by getData sees later updates.
     */
    private ArrayList<GridItem> mData = new ArrayList<>();
    private PhotoListener mPhotoListener;
    /**
     * The attacher of the page whose image loaded last; a load on another page gives that page
     * its own attacher.
     */
    private PhotoViewAttacher mAttacher;

    public ArrayList<GridItem> getData() {
        return mData;
    }

    /**
     * Set a listener that will be notified once an image is loaded or fails to load.
     * @param photoListener
     */
    public void setPhotoListener(final PhotoListener photoListener) {
        mPhotoListener = photoListener;
    }

    /**
     * Instantiate a RelativeLayout (@link R.layout.layout_image). Create a RelativeLayout, inflate it.
     * Find the imageview to load into and extract the image from the datasource by its position in the view pager.
     * Then load the picture using picasso.
     * The photoview is ones passed to a attacher.
     * After inflating the layout, it is added to the container and returned.
     *
     * @param container Add the layout to the passed viewgroup
     * @param position Position of item in list
     * @return RelativeLayout ({@link R.layout.layout_image}
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated without attaching to the container. The page is added to the container
        // explicitly further down.
        RelativeLayout pageLayout = (RelativeLayout)LayoutInflater.from(App.getAppContext()).inflate(R.layout.layout_image, container, false);
        GridItem item = getData().get(position);
        final PhotoView imageView = pageLayout.findViewById(R.id.layout_image_iv);

        // Load image
        App.getAuthedPicasso().load(item.getImageURL()).fit().centerInside().error(R.drawable.ic_noimage_xl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (mAttacher != null && mAttacher.getImageView() == imageView) {
                    mAttacher.update();
                } else {
                    mAttacher = new PhotoViewAttacher(imageView);
                }
                // The listener is optional, and both callbacks skip it when it has not been set.
                if (mPhotoListener != null) {
                    mPhotoListener.onPhotoLoaded();
                }
            }

            @Override
            public void onError(final Exception e) {
                if (mPhotoListener != null) {
                    mPhotoListener.onPhotoFailedToLoad();
                }
            }
        });
        // Add to viewgroup.
        container.addView(pageLayout);
        return pageLayout;
    }

    /**
     * Set a list of images to be used for the view pager.
     * @param data
     */
    public void setData(ArrayList<GridItem> data) {
        // The list is cleared before copying. Passing getData() itself therefore leaves the list
        // empty, and a null argument throws after the list has already been cleared.
        mData.clear();
        mData.addAll(data);
        // Let know the adapter we changed data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0 ;
    }

    /**
     * Destroy a set image item.
     * @param container View to remove the item from.
     * @param position
     * @param object Item to remove.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The object is the layout that instantiateItem returned, so it can be removed directly.
        container.removeView((RelativeLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem uses the page view itself as its key object, so comparing identities is
        // enough.
        return view == object;
    }

    /**
     * A interface that determines when photos are loaded or failed to load.
     */
    public interface PhotoListener {

        /**
         * Photo has been successfully loaded
         */
        void onPhotoLoaded();

        /**
         * Unable to load photo
         */
        void onPhotoFailedToLoad();
    }

}
