/*
 * Supplies onboarding pages to a ViewPager from a list of OnboardingItem given through setItems.
 * For each position, instantiateItem inflates the page layout and fills in the title, message and
 * image. It then sizes the text block to fill the screen height left above the bottom-anchored
 * image, using the height of the drawable's bitmap. The inflated layout is added to the container
 * and returned as the page key, which isViewFromObject compares by identity and destroyItem
 * removes again. Until setItems is called the list is null and getCount reports zero pages.
 */
package dk.melvono.falconengage.ui.adapters.onboarding;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

import java.util.ArrayList;

public class OnboardingViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OnboardingItem> mItems;

    public OnboardingViewPagerAdapter (Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<OnboardingItem> getItems() {
        return mItems;
    }

    /**
     * The list is kept by reference, so later changes to it reach the pager only after another
     * notifyDataSetChanged call.
     */
    public void setItems(ArrayList<OnboardingItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public OnboardingItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Create onboarding view for a list item.
     * Inflate a RelativeLayout (layout_item_onboarding.xml)
     * Find all views and bind them with correct datasource values. The text container gets the
     * screen height left over above the image.
     *
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.layout_item_onboarding, container, false);
        OnboardingItem item = getItem(position);

        TextView title = layout.findViewById(R.id.layout_item_onboarding_title);
        title.setText(item.getTitle());
        title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));

        TextView message = layout.findViewById(R.id.layout_item_onboarding_message);
        message.setText(item.getMessage());
        message.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

        ImageView explainImage = layout.findViewById(R.id.layout_item_onboarding_explainImage);
        explainImage.setImageResource(item.getDrawableID());

        LinearLayout textContainer = layout.findViewById(R.id.layout_item_onboarding_text_container);

        int drawableHeight = getDrawableHeight(item.getDrawableID());
        float screenHeight = ScreenUtils.getScreenHeight(App.getAppContext());

        // Align the image to the bottom, centered horizontally
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        explainImage.setLayoutParams(imageParams);

        // The text container above the image gets the screen height minus 60dp and the drawable height.
        float textContainerHeight = screenHeight - ((int)ScreenUtils.convertDpToPixel(60, mContext) + drawableHeight);
        // Example: on a 1920 px screen where 60 dp converts to 180 px, a 600 px image leaves 1920
        // - (180 + 600) = 1140 px for the text block. The float result is truncated to int.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)textContainerHeight);
        // Places the block directly over the image, found through the id the inflated layout gave
        // the image view.
        textParams.addRule(RelativeLayout.ABOVE, explainImage.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.setMargins(0, 0, 0, 0);
        textContainer.setLayoutParams(textParams);
        textContainer.setGravity(Gravity.CENTER);

        container.addView(layout);
        return layout;
    }

    /**
     * Fetch the size of a drawable object.
     *
     * @param drawableId Resource id.
     * @return Height of drawable
     */
    private int getDrawableHeight(int drawableId) {

        BitmapDrawable drawable;
        // Lollipop and later use the overload that takes a theme, passed as null here. Earlier
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = (BitmapDrawable) mContext.getResources().getDrawable(drawableId, null);
        } else {
            drawable = (BitmapDrawable) mContext.getResources().getDrawable(drawableId);
        }

        // Returns the bitmap's raw pixel height. Returns 0 when there is no drawable or bitmap,
        // which gives the text block the whole remaining height.
        if (drawable != null && drawable.getBitmap() != null) {
            return drawable.getBitmap().getHeight();
        }

        return 0;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same layout instance that instantiateItem added and returned as the page
        // key.
        container.removeView((RelativeLayout)object);
    }
}
