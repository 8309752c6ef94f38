/*
 * Full-screen image pager: the intent supplies a list of GridItem objects and the index to open
 * at, and initialise passes them into an ImagePagerAdapter on a HackyViewPager. The steps run in a
 * fixed order: layout, intent data, views and adapter, then data and position. setViewContent
 * needs both the adapter from initResources and the fields from getBundleData. A progress bar
 * shows until the adapter reports that a photo loaded or failed, and opening and closing use
 * matching slide transitions.
 */
package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.adapters.image.GridItem;
import dk.melvono.falconengage.ui.adapters.image.ImagePagerAdapter;
import dk.melvono.falconengage.utils.HackyViewPager;

import java.util.ArrayList;

/**
 * Shows a pager of images, starting at the given index.
 */
public class ImageActivity extends Activity {

    public static final String MEDIA_ITEM_KEY = "MEDIA_ITEM_KEY";
    public static final String MEDIA_ITEM_INDEX_KEY = "MEDIA_ITEM_INDEX_KEY";
    private HackyViewPager mViewPager;
    private ImagePagerAdapter mImagePagerAdapter;
    private ArrayList<GridItem> items;
    private int position;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingManager.getInstance().trackPlayMedia(TrackingEnums.TrackingMediaType.IMAGE);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        initialise();
    }

    /**
     * Reads the images and the start index from the intent extras
     */
    private void getBundleData() {
        items = (ArrayList<GridItem>) getIntent().getSerializableExtra(MEDIA_ITEM_KEY);
        // The start index defaults to 0, the first image, when the extra is absent.
        position = getIntent().getIntExtra(MEDIA_ITEM_INDEX_KEY, 0);
    }

    /**
     * Main initialiser for the activity
     **/
    private void initialise() {
        //content view
        setContentView(R.layout.activity_image);
        // Rotation follows the device sensor, so the viewer can turn to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // -- get bundle data
        getBundleData();

        //init the resources
        initResources();

        //set view content
        setViewContent(items);

    }

    private void setViewContent(ArrayList<GridItem> items) {
        // The data goes in before the position is set, so the index refers to a page that exists;
        // false jumps straight there without a scroll animation.
        mImagePagerAdapter.setData(items);
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * Init layout resources
     */
    private void initResources() {

        mViewPager = findViewById(R.id.activity_image_viewpager);
        mImagePagerAdapter = new ImagePagerAdapter();
        mProgressBar = findViewById(R.id.activity_image_pb);
        // The listener is set before the adapter is given to the pager; either load outcome hides
        // the spinner, so it doesn't stay visible after a failure.
        mImagePagerAdapter.setPhotoListener(new ImagePagerAdapter.PhotoListener() {
            @Override
            public void onPhotoLoaded() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPhotoFailedToLoad() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mViewPager.setAdapter(mImagePagerAdapter);

        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse slide replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

    }
}
