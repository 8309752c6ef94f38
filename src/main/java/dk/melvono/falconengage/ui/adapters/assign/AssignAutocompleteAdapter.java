/*
 * Backs an autocomplete field of assignable people, where each row shows an avatar and a name.
 * getCount, getItem and getView read only the filtered list, so no rows show until the Filter from
 * getFilter publishes a match. Android runs performFiltering on a worker thread to scan the full
 * array. It then passes the result to publishResults on the UI thread, which swaps the list in and
 * calls notifyDataSetChanged.
 */
package dk.melvono.falconengage.ui.adapters.assign;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;

public class AssignAutocompleteAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private Filter mFilter;
    /**
     * Full source list, which every filter pass scans from start to end, so it must be non-null.
     */
    private AssignAutocompleteItem[] mItems;
    /**
     * Rows currently shown; publishResults replaces the whole list and never edits it in place.
     */
    private ArrayList<AssignAutocompleteItem> mFilteredItems;
    private int avatarSizePx;

    public AssignAutocompleteAdapter(Context context, AssignAutocompleteItem[] items) {
        mContext = context;
        mItems = items;
        mFilteredItems = new ArrayList<AssignAutocompleteItem>();
        mFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query returns empty FilterResults with count 0, which publishResults
                // ignores.
                if (constraint != null) {
                    ArrayList<AssignAutocompleteItem> fullList = new ArrayList<AssignAutocompleteItem>();
                    for(AssignAutocompleteItem item : mItems) {
                        // The query is trimmed on every comparison and only the item's name is
                        // tested, so '  ann ' matches the same names as 'ann'.
                        if(Utils.containsIgnoreCaseAndAccents(item.getName(), constraint.toString().trim())) {
                            fullList.add(item);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = fullList;
                    filterResults.count = fullList.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<AssignAutocompleteItem> filteredList = (ArrayList<AssignAutocompleteItem>) results.values;
                // Only a non-empty result replaces the list, so a query matching nothing keeps the
                // rows of the last match on screen.
                if(results != null && results.count > 0) {
                    mFilteredItems = filteredList;
                    notifyDataSetChanged();
                }
            }
        };
        // Avatar target size is 32 dp converted by ScreenUtils, and the int cast drops any
        // fraction of a pixel.
        avatarSizePx = (int) ScreenUtils.convertDpToPixel(32f, App.getAppContext());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getCount() {
        return mFilteredItems.size();
    }

    @Override
    public AssignAutocompleteItem getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AssignUserViewHolder viewHolder = null;

        // Reuses the holder that bindViewHolder stored as the view's tag, so a recycled view must
        // come from this adapter's layout.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_assignemail_view, parent, false);
            viewHolder = new AssignUserViewHolder();
            viewHolder.bindViewHolder(convertView);
        } else {
            viewHolder = (AssignUserViewHolder) convertView.getTag();
        }

        AssignAutocompleteItem item = getItem(position);

            // Avatar priority is the profile picture URL, then a URL built from fbId at
            // avatarSizePx square, then the bundled default avatar. Each branch loads into the
            // same ImageView, which lets Picasso cancel an earlier request left on a recycled row.
            String profilePicture = item.getProfilePicture();
            if (!TextUtils.isEmpty(profilePicture)) {
                // Spaces are escaped first, so 'my pic.png' becomes 'my%20pic.png'. onlyScaleDown
                // leaves images smaller than avatarSizePx at their own size.
                Picasso.get()
                        .load(profilePicture.replace(" ", "%20"))
                        .placeholder(App.getDefaultAvatar())
                        .resize(avatarSizePx, avatarSizePx).onlyScaleDown()
                        .transform(new RoundedTransformation())
                        .into(viewHolder.icon);
            } else if(!TextUtils.isEmpty(item.getFbId())) {
                String url = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(item.getFbId(), avatarSizePx, avatarSizePx);
                Picasso.get()
                        .load(url)
                        .placeholder(App.getDefaultAvatar())
                        .transform(new RoundedTransformation())
                        .into(viewHolder.icon);
            } else {
                Picasso.get()
                        .load(R.drawable.ic_avatar)
                        .transform(new RoundedTransformation())
                        .into(viewHolder.icon);
            }
        viewHolder.name.setText(item.getName());
        return convertView;
    }

    private static class AssignUserViewHolder {
        protected ImageView icon;
        protected TextView name;
        /**
         * Finds the row's views and sets the name typeface once per inflated view. It then stores
         * itself as the tag so later getView calls skip these lookups.
         */
        public View bindViewHolder(View v) {
            icon = v.findViewById(R.id.list_item_assignemail_view_icn);
            name = v.findViewById(R.id.list_item_assignemail_view_name);
            name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
            v.setTag(this);
            return v;
        }
    }
}
