/*
 * Renders a settings screen from a list of SettingsItem. Each item is either a non-clickable
 * section header or a clickable option row. Two view types keep the recycled rows of each kind
 * apart. Option rows show a checkbox for selectable items, or else optional alt text and an icon.
 * Ticking a checkbox writes the state straight back into its item through
 * OnOptionCheckedChangeListener. setData must be called before the list queries the adapter,
 * because getCount reads mItems directly.
 */
package dk.melvono.falconengage.ui.adapters.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsAdapter extends BaseAdapter {
	private static final int VIEWTYPE_SECTION = 0;
	private static final int VIEWTYPE_OPTION = 1;
	private Context mContext;
	private ArrayList<SettingsItem> mItems;
	private LayoutInflater mInflater;

	/**
	 * Only replaces the list reference. Nothing here notifies the view, so the caller must refresh
	 * the list.
	 */
	public void setData(ArrayList<SettingsItem> data) {
		mItems = data;
	}

	public SettingsAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SettingsItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must agree with VIEWTYPE_SECTION (0) and VIEWTYPE_OPTION (1). getItemViewType returns
		// only those values, which lie in the range 0 to count minus 1.
		return 2;
	}

	@Override
	public int getItemViewType (int position) {
		return getItem(position).isSection() ? VIEWTYPE_SECTION : VIEWTYPE_OPTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case VIEWTYPE_SECTION:
				return getSectionView(position, convertView, parent);
			case VIEWTYPE_OPTION:
				return getOptionView(position, convertView, parent);
		}
		return null;
	}

	public View inflateView(int viewType, ViewGroup parent) {
		switch (viewType) {
			case VIEWTYPE_SECTION:
				return mInflater.inflate(R.layout.list_item_settings_section, parent, false);
			case VIEWTYPE_OPTION:
				return mInflater.inflate(R.layout.list_item_settings_option, parent, false);
		}

		return null;
	}

	public View getSectionView(int position, View convertView, ViewGroup parent) {
		View view;
		SectionViewHolder holder;

		if (convertView == null) {
			view = inflateView(VIEWTYPE_SECTION, parent);
			holder = new SectionViewHolder();
			holder.bindViewHolder(view);
		} else {
			view = convertView;
			holder = (SectionViewHolder) view.getTag();
		}

		// A recycled view without a holder in its tag is returned unchanged.
		if (holder != null) {
			SettingsItem item = getItem(position);
			holder.title.setText(item.getName());
		}

		return view;
	}

	public View getOptionView(int position, View convertView, ViewGroup parent) {
		View view;
		OptionViewHolder holder;

		if (convertView == null) {
			view = inflateView(VIEWTYPE_OPTION, parent);
			holder = new OptionViewHolder();
			holder.bindViewHolder(view);
		} else {
			view = convertView;
			holder = (OptionViewHolder) view.getTag();
		}

		if (holder != null) {
			SettingsItem item = getItem(position);
			// Locale.US keeps the upper-casing the same whatever the device language is.
			holder.title.setText(item.getName().toUpperCase(Locale.US));
			if (item.isSelectable()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.altText.setVisibility(View.GONE);
				holder.icn.setVisibility(View.GONE);
				// Detaches the listener of the previous row before setting the state. Otherwise
				// setChecked on a recycled row would fire the old listener and write into another
				// item.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(item.isSelected());
				// The new listener captures this row's position, so a later tap updates this item.
				holder.checkBox.setOnCheckedChangeListener(
						new OnOptionCheckedChangeListener(position));

			} else {
				holder.checkBox.setVisibility(View.GONE);

				// Alt text is shown only when it is non-null and non-empty, and the icon only when
				// its resource is non-null. Both are hidden again explicitly, so a recycled row
				// does not keep values from a previous item.
				if (!TextUtils.isEmpty(item.getAltText())) {
					holder.altText.setVisibility(View.VISIBLE);
					holder.altText.setText(item.getAltText());
				} else {
					holder.altText.setVisibility(View.GONE);
				}

				if (item.getIcnResource() != null) {
					holder.icn.setVisibility(View.VISIBLE);
					holder.icn.setImageResource(item.getIcnResource());

				} else {
					holder.icn.setVisibility(View.GONE);
				}
			}

			// Both branches set a colour, so a recycled row never keeps the background of its
			// previous item. Items without bgResource fall back to FS_Lightest.
			if (item.getBgResource() != null) {
				holder.root.setBackgroundColor(mContext.getResources().
						getColor(item.getBgResource()));
			} else {
				holder.root.setBackgroundColor(mContext.getResources().getColor(R.color.FS_Lightest));
			}
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers are disabled, so only option rows respond to taps.
		return getItemViewType(position) == VIEWTYPE_OPTION;
	}

	public static class SectionViewHolder {
		protected TextView title;

		public View bindViewHolder(View view) {
			title = view.findViewById(R.id.list_item_settings_section_title);
			title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
			view.setTag(this);
			return view;
		}
	}

	public static class OptionViewHolder {
		protected RelativeLayout root;
		protected TextView title;
		protected CheckBox checkBox;

		protected TextView altText;
		protected ImageView icn;

		public View bindViewHolder(View view) {
			root = view.findViewById(R.id.list_item_settings_option_root);
			title = view.findViewById(R.id.list_item_settings_option_title);
			checkBox = view.findViewById(R.id.list_item_settings_option_checkbox);

			altText = view.findViewById(R.id.list_item_settings_option_altText);
			icn = view.findViewById(R.id.list_item_settings_option_icn);

			title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
			altText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
			view.setTag(this);

			return view;
		}
	}

	/**
	 * Copies the checkbox state into the item at the captured position.
	 */
	private class OnOptionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public OnOptionCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			getItem(position).setSelected(isChecked);
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
}
