/*
 * Shows a full-screen, four-page onboarding pager as a dialog and reports to TrackingManager when
 * it opens and how far the user got. onCreate builds the adapter items and a page listener.
 * onCreateView inflates the layout, wires the pager, dot indicator and button, and attaches that
 * listener; onViewCreated then tracks the show. The listener touches views that exist only after
 * onCreateView, so it must not fire before that. One button both skips and finishes, and either
 * way it records the furthest page reached and dismisses.
 */
package dk.melvono.falconengage.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.adapters.onboarding.OnboardingItem;
import dk.melvono.falconengage.ui.adapters.onboarding.OnboardingViewPagerAdapter;

import java.util.ArrayList;

public class OnboardingFragment extends DialogFragment {

    private Button mSkipButton;
    private CirclePageIndicator mPageIndicator;
    private OnboardingViewPagerAdapter mAdapter;
    private ViewPager mViewpager;
    private ViewPager.OnPageChangeListener mPageListener;
    /**
     * Furthest page seen, counted from 1 because the first page is visible as soon as the dialog
     * opens; it only grows, so paging back never lowers the tracked count.
     */
    private int screensViewed = 1;

    public static OnboardingFragment newInstance(){
        return new OnboardingFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks a full-screen platform theme with no title bar: the Material light variant on
        // Lollipop and later, the older black one below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar_Overscan);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        }

        mAdapter = new OnboardingViewPagerAdapter(getActivity());
        // The order here is the pager order, and the last entry is the page that turns the skip
        // button into the ready button, since that page is found as getCount() - 1.
        ArrayList<OnboardingItem> items = new ArrayList<OnboardingItem>() {
            {
                add(new OnboardingItem(getString(R.string.onboarding_swipe_title), getString(R.string.onboarding_swipe_message), OnboardingItem.OnboardingType.SWIPE, R.drawable.ic_phone_swipe));
                add(new OnboardingItem(getString(R.string.onboarding_preset_title), getString(R.string.onboarding_preset_message), OnboardingItem.OnboardingType.PRESET, R.drawable.ic_phone_preset));
                add(new OnboardingItem(getString(R.string.onboarding_reply_title), getString(R.string.onboarding_reply_message), OnboardingItem.OnboardingType.REPLY, R.drawable.ic_phone_reply));
                add(new OnboardingItem(getString(R.string.onboarding_templates_title), getString(R.string.onboarding_templates_message), OnboardingItem.OnboardingType.TEMPLATES, R.drawable.ic_phone_template));
            }
        };
        mAdapter.setItems(items);

        mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 2 means three pages were seen;
                // moving 0, then 2, then 1 leaves screensViewed at 3.
                int viewedCount = position + 1;
                if (viewedCount > screensViewed) {
                    screensViewed = viewedCount;
                }

                // On the last page (position 3 with the four items above), the dots are hidden and
                // the button is restyled and centered as the finish button.
                if (position == mAdapter.getCount() - 1) {
                    mPageIndicator.setVisibility(View.GONE);
                    mSkipButton.setText(getString(R.string.onboarding_ready));
                    mSkipButton.setTextAppearance(getActivity(), R.style.OnboardingBigButton);
                    mSkipButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
                    // New params are built on each selection, replacing the previous rules, so the
                    // right-alignment set for other pages does not carry over into the centered
                    // layout.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mSkipButton.setLayoutParams(layoutParams);
                } else {
                    // Any other page restores the skip look: right-aligned, vertically centered
                    // and 16dp from the edge. Both the absolute right rule and margin and the
                    // relative end rule and margin are set, so the placement holds in either
                    // layout direction.
                    mPageIndicator.setVisibility(View.VISIBLE);
                    mSkipButton.setText(getString(R.string.onboarding_skip));
                    mSkipButton.setTextAppearance(getActivity(), R.style.OnboardingButton);
                    mSkipButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 0, (int) ScreenUtils.convertDpToPixel(16, App.getAppContext()), 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    layoutParams.setMarginEnd((int) ScreenUtils.convertDpToPixel(16, App.getAppContext()));
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    mSkipButton.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment adds the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_onboarding, container, false);

        mViewpager = view.findViewById(R.id.fragment_onboarding_viewpager);
        mPageIndicator = view.findViewById(R.id.fragment_onboarding_dots);
        mSkipButton = view.findViewById(R.id.fragment_onboarding_skip_button);

        mViewpager.setAdapter(mAdapter);
        // The indicator is bound to the pager first, and the page listener is then registered on
        // the indicator, so page changes reach it through the indicator.
        mPageIndicator.setViewPager(mViewpager);
        mPageIndicator.setOnPageChangeListener(mPageListener);

        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the furthest page reached, not the current one, then closes the dialog.
                TrackingManager.getInstance().trackSkipOnboarding(screensViewed);
                dismiss();
            }
        });

        // Sets the initial skip text and style; placement comes from the inflated layout until a
        // page is selected.
        mSkipButton.setText(getString(R.string.onboarding_skip));
        mSkipButton.setTextAppearance(getActivity(), R.style.OnboardingButton);
        mSkipButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the onboarding as shown each time a view is created for this fragment.
        TrackingManager.getInstance().trackShowOnboarding();
    }
}
