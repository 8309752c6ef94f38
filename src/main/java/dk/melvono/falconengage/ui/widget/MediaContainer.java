/*
 * Turns an engage item's media array into a grid of cards inside a constraint layout. setup first
 * maps each media entry through MediaDescriptor.with into a descriptor holding the one URL to
 * show, and drops entries that yield nothing. It then creates one MediaView per descriptor and
 * pads the child list with Space views. A single card is centered in the parent with its aspect
 * ratio cleared. Two or more become square cells in up to two columns, joined by a packed
 * horizontal chain per row and, when there are several rows, a packed vertical chain per column,
 * with thin gaps between cells. The container hides itself when no descriptor survives.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Media;
import dk.melvono.falconengage.models.Video;
import dk.melvono.falconengage.utils.Constants.ContentType;
import dk.melvono.falconengage.utils.Constants.NetworkType;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MediaContainer extends ConstraintLayout
{
    /**
     * Gap in pixels between grid cells, computed from 1dp the first time setup lays out media; -1
     * marks it as not yet computed, and any value not above zero is computed again.
     */
    private int mMargin = -1;   // Will be set on first execution

    /**
     * Carries what MediaView needs to render one media entry: the resolved content type and
     * network, the texts, and the single URL chosen by with. isMultiMedia is filled in later by
     * setup and tells the view whether it shares the container with other cards.
     */
    static class MediaDescriptor
    {
        final NetworkType           network;
        final ContentType           type;

        final String                name;
        final String                description;
        final String                caption;
        final String                url;
        final String                thumb;

        boolean                         isMultiMedia = false;

        private MediaDescriptor(ContentType type, NetworkType network, String name, String description, String caption, String url, String thumb)
        {
            this.type           = type;
            this.network        = network;
            this.name           = name;
            this.description    = description;
            this.caption        = caption;
            this.url            = url;
            this.thumb          = thumb;
        }

        /**
         * Picks the content type and URL for one media entry, starting from the item-wide type and
         * network and overriding them per entry. Returns null when the final type is not LINK,
         * VIDEO, IMAGE, ANIMATED_IMAGE or TEXT, or when an image-like entry has no usable URL;
         * setup skips such entries.
         */
        @Nullable
        static MediaDescriptor with(Media media, ContentType type, NetworkType network)
        {
            String name         = media.getName();
            String description  = media.getDescription();
            String caption      = media.getCaption();
            String thumb        = media.getThumb();

            // An MP4 media entry is treated as a video even when the item as a whole has another
            // content type.
            switch (media.getType())
            {
                case VIDEO_MP4:
                    type = ContentType.VIDEO;
                    break;
                default:
                    break;
            }

            // Any YouTube item is forced to VIDEO, so together with its network it reaches the
            // YouTube branch of MediaView.setup.
            switch (network)
            {
                case YOUTUBE:
                    type = ContentType.VIDEO;
                    break;
            }

            switch (type)
            {
                case LINK:
                {
                    return new MediaDescriptor(type, network, name, description, caption, media.getLink(), thumb);
                }

                case VIDEO:
                {
                    // The page link is preferred; when it is empty the media URL stands in, so
                    // link ends up empty only if both are.
                    String link = media.getLink();
                    String url  = media.getUrl();

                    if (TextUtils.isEmpty(link)) link = url;

                    // Google+ videos are opened by deep link from a thumbnail, so only the link is
                    // needed and the direct video files are not examined.
                    if (network == NetworkType.GOOGLEPLUS)
                    {
                        return new MediaDescriptor(ContentType.VIDEO, network, name, description, caption, link, thumb);
                    }

                    Video video = media.getVideo();

                    // Without a high- or low-resolution file, the media URL is tested for a
                    // YouTube ID; when one is found the descriptor switches to the YouTube network
                    // and carries the bare ID as its url, which MediaView later cues in the
                    // player.
                    if (video == null || (TextUtils.isEmpty(video.getHighRes()) && TextUtils.isEmpty(video.getLowRes())) )
                    {
                        if (!TextUtils.isEmpty(url))
                        {
                            final String youtubeId = Utils.returnYoutubeIdFromURL(url);
                            if (!TextUtils.isEmpty(youtubeId))
                            {
                                return new MediaDescriptor(type, NetworkType.YOUTUBE, name, description, caption, youtubeId, thumb);
                            }

                            // No YouTube ID was found, so the link is used, which equals the media
                            // URL whenever the entry had no link of its own.
                            return new MediaDescriptor(type, network, name, description, caption, link, thumb);
                        }

                        return new MediaDescriptor(type, network, name, description, caption, link, thumb);
                    }

                    // With direct files available, the high-resolution one wins; the
                    // low-resolution one is used only when the high one is empty.
                    if (!TextUtils.isEmpty(video.getHighRes()))
                        return new MediaDescriptor(type, network, name, description, caption, video.getHighRes(), thumb);
                    else
                        return new MediaDescriptor(type, network, name, description, caption, video.getLowRes(), thumb);
                }

                case IMAGE:
                case ANIMATED_IMAGE:
                case TEXT:
                {
                    // Tries URL, high-res, low-res, then thumbnail, stopping at the first
                    // non-empty one; animated images and text posts all come out as a plain IMAGE
                    // descriptor.
                    String url = media.getUrl();
                    if (TextUtils.isEmpty(url)) url = media.getHighRes();
                    if (TextUtils.isEmpty(url)) url = media.getLowRes();
                    if (TextUtils.isEmpty(url)) url = media.getThumb();
                    if (!TextUtils.isEmpty(url))
                    {
                        return new MediaDescriptor(ContentType.IMAGE, network, name, description, caption, url, thumb);
                    }
                    // No source at all, so control falls through to the null return and the entry
                    // adds no card.
                    break;
                }
            }

            return null;
        }
    }

    public MediaContainer(Context context)
    {
        super(context);
    }

    public MediaContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MediaContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the container for the given item; every existing child is removed first, so calling
     * this again on a reused view replaces the previous grid rather than adding to it.
     */
    public void setup(@NonNull EngageItem item)
    {
        removeAllViews();

        final ContentType   contentType = EngageItemUtils.getContentType(item);
        final NetworkType   networkType = EngageItemUtils.getNetworkType(item);

        List<MediaDescriptor>   descriptors = new ArrayList<>();
        Media[]                 mediaItems  = item.getMedia();

        if (mediaItems != null)
        {
            for (Media media : mediaItems)
            {
                // Null media entries and entries with no descriptor are skipped, so mediaCount
                // below counts only cards that will actually be shown.
                if (media != null) {
                    MediaDescriptor descriptor = MediaDescriptor.with(media, contentType, networkType);
                    if (descriptor != null)
                        descriptors.add(descriptor);
                }
            }
        }

        int mediaCount = descriptors.size();
        if (mediaCount > 0)
        {
            for (int i = 0; i < mediaCount; i++)
            {
                MediaDescriptor descriptor = descriptors.get(i);
                // Each card learns whether it shares the container, which decides in MediaView
                // whether its image is cropped to the cell or scaled to full width.
                descriptor.isMultiMedia = (mediaCount > 1);
                MediaView mediaView = new MediaView(getContext());

                // A unique ID is required because the ConstraintSet below addresses views only by
                // ID.
                mediaView.setId(ViewCompat.generateViewId());
                mediaView.setup(descriptor);

                // A match-constraint width lets the row chain decide the width.
                addView(mediaView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT));
            }

            // Add empty space to fill up row if number of elements isn't a multiplum of two
            if (mediaCount > 1)
            {
                // Pads the child list so the row-major index lookups in the grid loops find a
                // child in every slot. Example: 3 media give 2 - 1 = 1 space, so the 2x2 grid
                // reads indices 0 to 3 with the Space at index 3; 5 media also give 1 space,
                // filling index 5 of a 3x2 grid.
                int spaceCount = (2 - (mediaCount % 2));

                for (int i = 0; i < spaceCount; i++)
                {
                    Space space = new Space(getContext());

                    space.setId(ViewCompat.generateViewId());
                    // Width and height 0 are match-constraint, so the Space takes part in its row
                    // chain like a card and the last row's lone card stays as wide as the cards
                    // above it.
                    addView(space, new ConstraintLayout.LayoutParams(0, 0));
                }
            }

            // Now we're ready to create constraints
            ConstraintSet constraint = new ConstraintSet();
            // Cloning after all children are added captures each new child and its layout params,
            // so the constraints below are layered on top before applyTo.
            constraint.clone(this);

            // Row count is the ceiling of mediaCount / colCount: 3 media give (2 / 2) + 1 = 2
            // rows, 4 give (3 / 2) + 1 = 2, and 1 gives (0 / 1) + 1 = 1.
            int colCount = Math.min(2, mediaCount);                     // Cap column count to 2
            int rowCount = ((mediaCount - 1) / colCount) + 1;

            // With one card both counts are 1, so the margin loop below adds nothing; clearing its
            // aspect ratio lets it take the height of its content instead of being forced square.
            if (mediaCount == 1)
            {
                // A single media view is a special case. It should be centered in its parent
                // with bias 0.5 (i.e. no bias).
                View mediaView = getChildAt(0);
                ((MediaView)mediaView).clearAspectRatio();
                constraint.centerVertically(mediaView.getId(), ConstraintSet.PARENT_ID);
                constraint.centerHorizontally(mediaView.getId(), ConstraintSet.PARENT_ID);
            }
            else
            {
                int[][] rows = new int[rowCount][];    // A list of IDs for each row
                int[][] cols = null;                   // A list of IDs for each column

                // Build a list of rows/columns to create a chain for
                for (int row = 0; row < rowCount; row++)
                {
                    rows[row] = new int[colCount];

                    for (int col = 0; col < colCount; col++)
                    {
                        // Children are read row-major: with 2 columns, row 1, col 0 is child 2 and
                        // row 1, col 1 is child 3.
                        int index = (row * colCount) + col;
                        View mediaView  = getChildAt(index);
                        int  viewID     = mediaView.getId();

                        // Only real cards are forced square, so each card's height equals the
                        // width its row chain gives it.
                        if (mediaView instanceof MediaView)
                            ((MediaView)mediaView).setAspectRatio(1F);

                        rows[row][col] = viewID;

                        if (rowCount == 1)
                        {
                            // If the media view is the only item, or we only have
                            // a single row, then we need to center it inside the parent
                            // to make sure it remains centered when all views in the table
                            // have a height of zero.
                            constraint.centerVertically(viewID, ConstraintSet.PARENT_ID);
                        }
                        else
                        {
                            // The first view of each column heads its vertical chain, so that is
                            // where the bias goes and where each column array is allocated, once
                            // per column.
                            if (row == 0)
                            {
                                // Strangely enough we need to set the bias to 0.0 to
                                // make the vertical chain start at the top of the parent.
                                // It would seem that it defaults to the bottom, which is not
                                // actually what you would expect.
                                constraint.setVerticalBias(viewID, 0);

                                if (cols == null)
                                    cols = new int[colCount][];

                                cols[col] = new int[rowCount];
                            }

                            cols[col][row] = viewID;
                        }
                    }
                }

                // Create HORIZONTAL chains. One for each row.
                for (int row = 0; row < rowCount; row++)
                {
                    int[] rowItems = rows[row];
                    // A packed chain from parent start to end keeps each row's cells together and
                    // centered; the Rtl variant uses start and end so the grid mirrors in
                    // right-to-left layouts.
                    constraint.createHorizontalChainRtl(ConstraintSet.PARENT_ID, ConstraintSet.START,
                                                     ConstraintSet.PARENT_ID, ConstraintSet.END,
                                                     rowItems, null, ConstraintSet.CHAIN_PACKED);
                }

                // Create VERTICAL chains. One for each column
                if (cols != null)
                {
                    // cols is allocated only when there is more than one row; a single row is
                    // centered vertically instead of chained.
                    for (int col = 0; col < colCount; col++)
                    {
                        int[] colItems = cols[col];
                        // Each column is chained from parent top to bottom, and the head's
                        // vertical bias of 0 pins the packed column to the top.
                        constraint.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                                                       ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                                                       colItems, null, ConstraintSet.CHAIN_PACKED);
                    }
                }
            }

            // Now set up margins on all views
            // If we follow the layout, we can quickly set up
            // the margins for all our children
            if (mMargin <= 0)
            {
                // Converts 1dp to pixels for the current density and rounds it, e.g. 2.625 px on a
                // 2.625 density screen becomes 3 px.
                float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources().getDisplayMetrics());
                mMargin = Math.round(pxValue);
            }

            for (int row = 0; row < rowCount; row++)
            {
                for (int col = 0; col < colCount; col++)
                {
                    // Walks the same row-major grid, Space padding included, so gaps are uniform:
                    // in a 2x2 grid child 0 gets bottom and end margins, child 1 only bottom,
                    // child 2 only end, child 3 none.
                    int index       = (row * colCount) + col;
                    View mediaView  = getChildAt(index);
                    int  viewID     = mediaView.getId();

                    if ((row < (rowCount - 1)))
                    {
                        // Not the last row, so add margin to bottom
                        constraint.setMargin(viewID, ConstraintSet.BOTTOM, mMargin);
                    }

                    if ((col < (colCount - 1)))
                    {
                        // Not the last column, so add margin to right-side
                        constraint.setMargin(viewID, ConstraintSet.END, mMargin);
                    }
                }
            }

            // The constraints take effect only here; the container is then shown, since an earlier
            // item without media may have left it GONE.
            constraint.applyTo(this);
            setVisibility(View.VISIBLE);
        }
        else
        {
            // Nothing to display, so the container collapses and takes no space in its parent.
            setVisibility(View.GONE);
        }
    }
}
