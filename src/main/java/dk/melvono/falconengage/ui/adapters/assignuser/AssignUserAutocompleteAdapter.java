/*
 * Backs an autocomplete field for choosing a user or a team, where each row shows an icon, a name
 * and a status label. The Filter from getFilter scans the full array on Android's worker thread.
 * publishResults then swaps in the matches on the UI thread and calls notifyDataSetChanged.
 * getCount, getItem and getView read only that filtered list, so no rows show before the first
 * non-empty match, and getView picks the icon and status text by item type.
 */
package dk.melvono.falconengage.ui.adapters.assignuser;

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

public class AssignUserAutocompleteAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private Filter mFilter;
    private AssignUserAutocompleteItem[] mItems;
    private ArrayList<AssignUserAutocompleteItem> mFilteredItems;
    private int avatarSizePx;

    public AssignUserAutocompleteAdapter(Context context, AssignUserAutocompleteItem[] items) {
        mContext = context;
        mItems = items;
        mFilteredItems = new ArrayList<AssignUserAutocompleteItem>();
        mFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query returns empty FilterResults, which publishResults leaves unused.
                if (constraint != null) {
                    ArrayList<AssignUserAutocompleteItem> fullList = new ArrayList<AssignUserAutocompleteItem>();
                    for(AssignUserAutocompleteItem item : mItems) {
                        // Tests the item's name against the query trimmed on each pass, so ' team
                        // ' is tested as 'team', and teams and users are filtered alike.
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
                ArrayList<AssignUserAutocompleteItem> filteredList = (ArrayList<AssignUserAutocompleteItem>) results.values;
                // Only a non-empty result replaces the shown list, so a query with no matches
                // keeps the last rows.
                if(results != null && results.count > 0) {
                    mFilteredItems = filteredList;
                    notifyDataSetChanged();
                }
            }
        };
        // Converts 32 dp to pixels with ScreenUtils, and the int cast drops the fraction.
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
    public AssignUserAutocompleteItem getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Status strings come from the parent's context, while inflation uses the context given to
        // the constructor.
        Context context = parent.getContext();

        AssignUserViewHolder viewHolder = null;

        // A recycled view already carries its holder as its tag; a fresh view is inflated and
        // bound once.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_assignuser_view, parent, false);
            viewHolder = new AssignUserViewHolder();
            viewHolder.bindViewHolder(convertView);
        } else {
            viewHolder = (AssignUserViewHolder) convertView.getTag();
        }

        AssignUserAutocompleteItem item = getItem(position);

        // A team gets a fixed thumbnail with no rounding and the team status label, and the name
        // is set after either branch.
        if(item.getType() == AssignUserAutocompleteItem.Type.TEAM) {
            Picasso.get()
                    .load(R.drawable.ic_team_thumbnail)
                    .into(viewHolder.icon);
            viewHolder.status.setText(context.getString(R.string.assign_status_team));
        } else {
            String profilePicture = item.getProfilePicture();
            // User avatar priority is the profile picture URL with spaces escaped as %20, then a
            // URL built from fbId at avatarSizePx square, then the default avatar drawable.
            if (!TextUtils.isEmpty(profilePicture)) {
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

            // The null check avoids unboxing a missing isAdmin. The else branch clears text a
            // recycled row may still hold from a team or admin item.
            if(item.isAdmin() != null && item.isAdmin()) {
                viewHolder.status.setText(context.getString(R.string.assign_status_admin));
            } else {
                viewHolder.status.setText("");
            }
        }

        viewHolder.name.setText(item.getName());
        return convertView;
    }

    private static class AssignUserViewHolder {
        protected ImageView icon;
        protected TextView name;
        protected TextView status;

        /**
         * Finds the three row views, sets their typefaces once per inflated view and stores itself
         * as the tag for reuse.
         */
        public View bindViewHolder(View v) {
            icon = v.findViewById(R.id.list_item_assignuser_view_icn);
            name = v.findViewById(R.id.list_item_assignuser_view_name);
            status = v.findViewById(R.id.list_item_assignuser_view_status);
            name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
            status.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            v.setTag(this);
            return v;
        }
    }
}
