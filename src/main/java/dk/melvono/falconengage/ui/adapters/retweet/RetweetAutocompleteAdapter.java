/*
 * Filters a fixed array of retweet choices by name for an autocomplete field and renders each
 * match as an avatar and a name. performFiltering builds the matching list, and publishResults
 * swaps it into mFilteredItems and notifies the view. getCount, getItem and getView read only
 * mFilteredItems, so nothing is shown until a filter pass has published at least one match.
 */
package dk.melvono.falconengage.ui.adapters.retweet;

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
import com.squareup.picasso.RequestCreator;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;

public class RetweetAutocompleteAdapter extends BaseAdapter implements Filterable {
	private int avatarSizePx;
	/**
	 * The full array that each filter pass scans. It is never changed after construction.
	 */
	private RetweetAutocompleteItem[] mItems;
	private Filter mFilter;
	/**
	 * The current matches that the list displays. It starts empty and is replaced only when a
	 * filter pass finds a match.
	 */
	private ArrayList<RetweetAutocompleteItem> mFilteredItems;


	public RetweetAutocompleteAdapter(RetweetAutocompleteItem[] items) {
		mItems = items;
		mFilteredItems = new ArrayList<>();
		mFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint returns empty FilterResults with count 0. publishResults then
				// keeps the previous matches.
				if (constraint != null) {
					ArrayList<RetweetAutocompleteItem> list = new ArrayList<>();
					for (RetweetAutocompleteItem item : mItems) {
						// The query is trimmed, and case and accents are ignored. For example, "
						// ann " matches an item named "Anne".
						if (Utils.containsIgnoreCaseAndAccents(
								item.getName(), constraint.toString().trim())) {
							list.add(item);
						}
					}

					FilterResults filterResults = new FilterResults();
					filterResults.values = list;
					filterResults.count = list.size();
					return filterResults;

				} else {
					return new FilterResults();
				}
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				ArrayList<RetweetAutocompleteItem> results =
						(ArrayList<RetweetAutocompleteItem>) filterResults.values;
				// refresh list with filter results
				if (filterResults != null && filterResults.count > 0) {
					mFilteredItems = results;
					notifyDataSetChanged();
				}
			}
		};
		// The avatar target size is 32dp, converted once to pixels for the device density.
		avatarSizePx = (int)ScreenUtils.convertDpToPixel(32, App.getAppContext());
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
	public RetweetAutocompleteItem getItem(int position) {
		return mFilteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RetweetViewHolder holder;
		View view;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.list_item_retweet_view, parent, false);
			holder = new RetweetViewHolder();
			holder.bindViewHolder(view);
		} else {
			view = convertView;
			// The recycled row already holds its holder in its tag, which bindViewHolder set when
			// the row was first inflated.
			holder =  (RetweetViewHolder) convertView.getTag();
		}

		RetweetAutocompleteItem item = getItem(position);

		if (!TextUtils.isEmpty(item.getAvatar())) {
			// The default avatar shows while the remote image loads. onlyScaleDown shrinks large
			// images to avatarSizePx and leaves smaller ones at their own size.
			RequestCreator creator = Picasso.get().load(item.getAvatar()).placeholder(App.getDefaultAvatar());
			creator.resize(
							avatarSizePx,
							avatarSizePx)
					.onlyScaleDown()
					.transform(new RoundedTransformation())
					.into(holder.icon);

		} else {
			// An item with a null or empty avatar URL gets the bundled avatar drawable, rounded
			// the same way.
			Picasso.get().load(R.drawable.ic_avatar)
					.transform(new RoundedTransformation())
					.into(holder.icon);
		}
		holder.name.setText(item.getName());

		return view;
	}


	private static class RetweetViewHolder {
		protected ImageView icon;
		protected TextView name;

		/**
		 * Stores this holder in the view's tag, which getView reads back when the row is recycled.
		 * It returns the same view it was given.
		 */
		public View bindViewHolder(View view) {
			icon = view.findViewById(R.id.list_item_retweet_view_icn);
			name = view.findViewById(R.id.list_item_retweet_view_name);
			name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
			view.setTag(this);

			return view;
		}
	}
}
