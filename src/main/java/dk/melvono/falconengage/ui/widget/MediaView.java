/*
 * Renders one media descriptor inside a card: setup picks an image, a direct video player, an
 * embedded YouTube player, a Google+ thumbnail that deep-links out, or a link preview. Each
 * builder installs its view through setContentView, which swaps out any earlier content. onMeasure
 * derives the card's height from its width, or the reverse, using an aspect ratio that defaults to
 * 1, so cards are square unless a caller clears it. Images load only once the card has a width,
 * with a progress bar shown meanwhile. The YouTube player is an activity fragment found by a fixed
 * ID, so it is removed from the activity before content is replaced or another card needs it.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.view.FensterVideoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnYoutubeVideoFullScreenEvent;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.widget.MediaContainer.MediaDescriptor;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.Utils;
import dk.melvono.falconengage.utils.ViewUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class MediaView extends CardView
{
    /**
     * Modes for onMeasure: derive the height from the measured width, or the width from the
     * height.
     */
    public static final int ADJUST_TO_WIDTH  = 1;
    public static final int ADJUST_TO_HEIGHT = 2;

    private ProgressBar   mProgressBar;

    /**
     * Width-to-height ratio enforced in onMeasure; zero or below turns the enforcement off and
     * lets the card measure its content.
     */
    private float           mAspectRatio    = 1F;
    private int             mAdjustTo       = ADJUST_TO_WIDTH;
    /**
     * The content child installed by setContentView; the progress bar is a separate child that
     * survives content changes.
     */
    private View            mContentView;

    public MediaView(Context context)
    {
        super(context);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Gives the card its own generated ID and the shared card styling; every constructor calls it.
     */
    private void init(Context context)
    {
        Resources resources = getResources();

        setId(ViewCompat.generateViewId());
        setRadius(resources.getDimension(R.dimen.card_corner_radius));
        setCardElevation(resources.getDimension(R.dimen.card_corner_elevation));
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.FS_Lighter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example with ADJUST_TO_WIDTH and ratio 1: a 300 px EXACTLY width spec yields a 300 px
        // EXACTLY height spec, and ratio 1.5 would give 200 px. The width spec's mode is reused,
        // so an UNSPECIFIED width yields an UNSPECIFIED height.
        if (mAspectRatio > 0F)
        {
            switch (mAdjustTo)
            {
                case ADJUST_TO_WIDTH:
                {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) / mAspectRatio), MeasureSpec.getMode(widthMeasureSpec));
                    break;
                }

                case ADJUST_TO_HEIGHT:
                {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(heightMeasureSpec) * mAspectRatio), MeasureSpec.getMode(heightMeasureSpec));
                    break;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect at the next measure pass; MediaContainer sets 1 for every card in a multi-card
     * grid.
     */
    public void setAspectRatio(float aspectRatio)
    {
        mAspectRatio = aspectRatio;
    }

    /**
     * Only the two modes are accepted, so the switch in onMeasure always matches one of its cases.
     */
    public void setAdjustTo(int adjustTo)
    {
        if (adjustTo != ADJUST_TO_WIDTH && adjustTo != ADJUST_TO_HEIGHT)
            throw new IllegalArgumentException("Adjust to must be one of either ADJUST_TO_WIDTH or ADJUST_TO_HEIGHT");

        mAdjustTo = adjustTo;
    }

    /**
     * A ratio of 0 fails the greater-than-zero test in onMeasure, so the card measures its content
     * normally; MediaContainer uses this for a lone card.
     */
    public void clearAspectRatio()
    {
        mAspectRatio = 0F;
    }

    /**
     * Dispatches on the resolved type and, for videos, on the network: YOUTUBE descriptors carry a
     * video ID as url, Google+ ones a page link, and others the URL chosen by
     * MediaDescriptor.with.
     */
    public void setup(MediaDescriptor descriptor)
    {
        switch (descriptor.type)
        {
            case IMAGE:
                initializeImage(descriptor);
                break;

            case VIDEO:
                switch (descriptor.network)
                {
                    case GOOGLEPLUS:
                        initializeGooglePlusVideo(descriptor);
                        break;

                    case YOUTUBE:
                        initializeYoutubeVideo(descriptor);
                        break;

                    default:
                        initializeNormalVideo(descriptor);
                        break;
                }

                break;

            case LINK:
                initializeLink(descriptor);
                break;

            default:
                Timber.e("Unknown media type: %s", descriptor.type);
                break;
        }
    }

    /**
     * Before the old view goes, the activity's YouTube fragment is removed, whichever card hosts
     * it, so no player is left attached to a view being dropped. The new view is then added at
     * wrap-content size; the progress bar is left as it is.
     */
    private void setContentView(View view)
    {
        if (mContentView != null)
        {
            if (getContext() instanceof FragmentActivity)
                removeYoutubeFragment();

            removeView(mContentView);
        }

        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContentView = view;
    }

    private void initializeImage(MediaDescriptor descriptor)
    {
        final ImageView view = new AppCompatImageView(getContext());
        final ArrayList<String> imageURLs   = new ArrayList<>();

        // The click listener gets a one-element list and opens this image at position 0.
        imageURLs.add(descriptor.url);
        view.setOnClickListener(new ViewUtils.ImageClickListener(imageURLs, 0));

        setContentView(view);

        // The spinner stays until Picasso reports success or error; the load is posted so it runs
        // after this view has been added and had a chance to be laid out.
        showProgress();
        post(() -> loadImageInto(view, descriptor));
    }

    private void loadImageInto(ImageView imageView, MediaDescriptor descriptor)
    {
        // Picasso's resize needs a real target size, so with no width yet the load waits for a
        // pre-draw pass in which the card has been measured, then unregisters and calls itself
        // again; returning true lets each draw go ahead while waiting.
        if (getWidth() == 0)
        {
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    if (getWidth() > 0)
                    {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        loadImageInto(imageView, descriptor);
                    }

                    return true;
                }
            });
        }
        else
        {
            Callback callback = new Callback()
            {
                @Override
                public void onSuccess()
                {
                    hideProgress();
                }

                @Override
                public void onError(Exception e)
                {
                    Timber.e(e);
                    hideProgress();
                }
            };

            String  url     = descriptor.url;

            Timber.d("Loading image url: %s", url);

            // In a grid the image is resized to the cell and center-cropped to fill it; a lone
            // card resizes to its width with height 0, which keeps the image's own aspect ratio.
            if (descriptor.isMultiMedia)
                App.getAuthedPicasso().load(url).resize(getWidth(), getHeight()).centerCrop().into(imageView, callback);
            else
                App.getAuthedPicasso().load(url).resize(getWidth(), 0).into(imageView, callback);
        }
    }

    private void initializeNormalVideo(MediaDescriptor descriptor)
    {
        // Inflated without attaching so that setContentView controls insertion and layout params.
        RelativeLayout  view            = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_media_container_video, this, false);
        ImageView       thumbImage      = view.findViewById(R.id.layout_media_container_video_thumb);
        ImageView       playIcn         = view.findViewById(R.id.layout_media_container_video_playIcn);

        setContentView(view);

        FensterVideoView                    textureView     = view.findViewById(R.id.layout_media_container_video);
        SimpleMediaFensterPlayerController  playerController = view.findViewById(R.id.layout_media_container_video_player);

        textureView.setMediaController(playerController);
        textureView.setVideo(descriptor.url, 0);

        // The controls stay hidden until the first tap; the thumbnail and play icon cover the
        // video until then and come back when playback completes.
        playerController.setVisibility(View.INVISIBLE);

        textureView.setOnCompletionListener(mp ->
        {
            playIcn.setVisibility(View.VISIBLE);
            thumbImage.setVisibility(View.VISIBLE);
        });

        // The thumbnail is capped at 240dp wide and only ever scaled down, never enlarged.
        if (!TextUtils.isEmpty(descriptor.thumb))
        {
            int targetWidth = (int) ScreenUtils.convertDpToPixel(240, App.getAppContext());
            Picasso.get().load(descriptor.thumb).resize(targetWidth, 0).onlyScaleDown().into(thumbImage);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A visible play icon means playback has not started or has completed, so the tap
                // starts it, records a play event and hides the cover; every tap while the player
                // is set shows the controls. Without a media player the failure overlay is shown
                // instead.
                if (playerController.isMediaPlayerSet())
                {
                    if (playIcn.getVisibility() == View.VISIBLE)
                    {
                        playerController.setVisibility(View.VISIBLE);
                        TrackingManager.getInstance().trackPlayMedia(TrackingEnums.TrackingMediaType.VIDEO);
                        playIcn.setVisibility(View.GONE);
                        thumbImage.setVisibility(View.GONE);
                        textureView.start();
                    }

                    playerController.show();
                }
                else
                {
                    onViewLoadingError();
                }
            }
        });

        // A playback error shows the same failure overlay as a tap on an unset player.
        textureView.setOnErrorListener((mp, what, extra) ->
        {
            onViewLoadingError();
            return false;
        });
    }

    private void initializeYoutubeVideo(MediaDescriptor descriptor)
    {
        final Context                   context         = getContext();
        YouTubePlayerSupportFragment    videoFragment   = findYoutubeFragment();

        // The ID admits one such fragment in the activity: one shown in another card is removed
        // first, so that this card gets a player of its own.
        if (videoFragment != null && (videoFragment.getView() == null || videoFragment.getView().getParent() != mContentView))
        {
            removeYoutubeFragment();
            videoFragment = null;
        }

        // Inflating the YouTube layout is expected to register the fragment under the fixed ID, so
        // the second lookup finds it; a null result leads to the error log below.
        if (videoFragment == null)
        {
            setContentView(LayoutInflater.from(context).inflate(R.layout.layout_media_container_youtubevideo, this, false));
            videoFragment = findYoutubeFragment();
        }

        if (videoFragment != null)
        {
            // The player is set up with the API key from resources; the outcome arrives later
            // through this listener.
            videoFragment.initialize(context.getString(R.string.youtube_key), new YouTubePlayer.OnInitializedListener()
            {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored)
                {
                    // A restored player keeps its earlier state, so listeners and the cue are set
                    // up only for a fresh one.
                    if (!wasRestored)
                    {
                        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
                        {
                            @Override
                            public void onLoading()
                            {

                            }

                            @Override
                            public void onLoaded(String s)
                            {

                            }

                            @Override
                            public void onAdStarted()
                            {

                            }

                            @Override
                            public void onVideoStarted()
                            {
                                TrackingManager.getInstance().trackPlayMedia(TrackingEnums.TrackingMediaType.YOUTUBE_VIDEO);
                            }

                            @Override
                            public void onVideoEnded()
                            {

                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason)
                            {
                                Timber.e("Failed to play youtube video: %s", errorReason);
                            }
                        });
                        player.setOnFullscreenListener(fullscreen ->
                        {
                            // The sticky event stands for "in fullscreen": Back then leaves
                            // fullscreen instead of the screen, until the player leaves it.
                            if (fullscreen)
                            {
                                OnYoutubeVideoFullScreenEvent event = new OnYoutubeVideoFullScreenEvent();
                                event.setYoutubePlayer(player);
                                EventBus.getDefault().postSticky(event);
                            }
                            else
                            {
                                EventBus.getDefault().removeStickyEvent(OnYoutubeVideoFullScreenEvent.class);
                            }
                        });
                        // Cueing loads the video by its ID without starting playback, leaving the
                        // start to the user.
                        player.cueVideo(descriptor.url);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
                {
                    Timber.e("Failed to initialize youtube fragment: %s", errorReason);
                }
            });
        }
        else
        {
            Timber.e("Can't create youtube fragment. Containing Activity must extend FragmentActivity");
        }
    }

    /**
     * Returns null outside a FragmentActivity; the cast assumes whatever fragment holds this ID is
     * a YouTube support fragment.
     */
    private YouTubePlayerSupportFragment findYoutubeFragment()
    {
        final Context   context = getContext();
        if (context instanceof FragmentActivity)
        {
            FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
            return (YouTubePlayerSupportFragment) manager.findFragmentById(R.id.layout_media_container_youtube_video);
        }

        return null;
    }

    private void removeYoutubeFragment()
    {
        final Context   context = getContext();
        if (context instanceof FragmentActivity)
        {
            FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
            Fragment        fragment = manager.findFragmentById(R.id.layout_media_container_youtube_video);

            // commitNow removes the fragment synchronously, so a lookup or inflation of the same
            // ID right after no longer sees it.
            if (fragment != null)
                manager.beginTransaction().remove(fragment).commitNow();
        }
    }

    private void initializeGooglePlusVideo(MediaDescriptor descriptor)
    {
        RelativeLayout  view            = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_media_container_deeplinkedvideo, this, false);
        ImageView       thumbImage      = view.findViewById(R.id.layout_media_container_deeplinkedvideo_thumb);

        setContentView(view);

        if (!TextUtils.isEmpty(descriptor.thumb))
        {
            int targetWidth = (int) ScreenUtils.convertDpToPixel(240, App.getAppContext());
            Picasso.get().load(descriptor.thumb).resize(targetWidth, 0).onlyScaleDown().into(thumbImage);
        }

        view.setOnClickListener(v ->
        {
            // Replaces the first occurrence of "https", which for an https URL is its scheme, to
            // form a deep link for the Google+ app; an empty url gives a null deep link, and the
            // original url is passed along as well.
            String  deepLinkURL = TextUtils.isEmpty(descriptor.url) ? null : descriptor.url.replaceFirst("https", "gplus");

            Utils.startExternalActivity(getContext(), Utils.getAppPackageFromNetwork(Constants.NetworkType.GOOGLEPLUS), deepLinkURL, descriptor.url);
        });
    }

    private void initializeLink(MediaDescriptor descriptor)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_media_container_link, this, false);

        ImageView   thumb       = view.findViewById(R.id.layout_media_container_link_thumb);
        TextView    title       = view.findViewById(R.id.layout_media_container_link_title);
        TextView    description = view.findViewById(R.id.layout_media_container_link_description);
        TextView    caption     = view.findViewById(R.id.layout_media_container_link_caption);

        // Link thumbnails use the authenticated Picasso instance, cropped square to the thumbnail
        // dimension; a failed load, like a missing thumb, shows the generic icon.
        if (!TextUtils.isEmpty(descriptor.thumb))
        {
            App.getAuthedPicasso().load(descriptor.thumb)
                                    .resizeDimen(R.dimen.media_link_thumbnail_size, R.dimen.media_link_thumbnail_size)
                                    .centerCrop()
                                    .into(thumb, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // Nothing to do here
                }

                @Override
                public void onError(Exception e)
                {
                    Timber.e(e);
                    setGenericThumbnail(thumb);
                }
            });
        }
        else
        {
            setGenericThumbnail(thumb);
        }

        if (!TextUtils.isEmpty(descriptor.name))
            title.setText(descriptor.name);
        else
            title.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(descriptor.description))
            description.setText(descriptor.description);
        else
            description.setVisibility(View.GONE);

        // The caption falls back to the URL itself and is hidden only when both are empty.
        if (!TextUtils.isEmpty(descriptor.caption))
            caption.setText(descriptor.caption);
        else if (!TextUtils.isEmpty(descriptor.url))
            caption.setText(descriptor.url);
        else
            caption.setVisibility(View.GONE);

        view.setOnClickListener(new ViewUtils.LinkClickListener(descriptor.url));
        // The view is installed only after every field has been filled in.
        setContentView(view);
    }

    private void setGenericThumbnail(ImageView thumb)
    {
        // The 32dp padding shrinks the generic icon inside the thumbnail frame.
        int paddingPx = (int) ScreenUtils.convertDpToPixel(32, getContext());

        thumb.setImageResource(R.drawable.ic_image_xl);
        thumb.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    public void showProgress()
    {
        // Created on first call, centered in the card, and reused afterwards; later calls only
        // make it visible again.
        if (mProgressBar == null)
        {
            mProgressBar = new ProgressBar(getContext());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            addView(mProgressBar, params);
        }

        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        // Does nothing when no bar has been created yet.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    private void onViewLoadingError()
    {
        // The overlay exists only in the direct-video layout; for other content the lookup gives
        // null and nothing happens.
        View overlay = findViewById(R.id.layout_media_container_video_failed_overlay);
        if (overlay != null)
        {
            overlay.setVisibility(VISIBLE);
            TextView text = overlay.findViewById(R.id.layout_media_container_video_failed_overlay_text);
            Utils.setTextAppearance(text, R.style.FailNoVideo);
            text.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            text.setText(getContext().getString(R.string.fail_loadvideo));
        }
    }
}
