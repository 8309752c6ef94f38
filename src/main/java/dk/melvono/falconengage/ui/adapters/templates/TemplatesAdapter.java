/*
 * Backs a list of message templates, reusing each row through a view holder kept in the row's tag.
 * A tap on a row posts an OnTemplateChosenEvent to the default EventBus, carrying the EngageItem
 * given at construction and the tapped template. A WhatsAppTemplate row shows its title, or its
 * text when the title is null or empty. Any other template shows its name, and after
 * disableNotWhatsappTemplates it is grey and ignores taps. Neither addTemplates nor
 * disableNotWhatsappTemplates notifies observers, so rows already drawn change only when the list
 * redraws.
 */
package dk.melvono.falconengage.ui.adapters.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnTemplateChosenEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Template;
import dk.melvono.falconengage.models.WhatsAppTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplatesAdapter extends BaseAdapter
{
    private ArrayList<Template> mItems;
    private LayoutInflater mInflater;
	/**
	 * Once set by disableNotWhatsappTemplates it stays true for the adapter's lifetime.
	 */
	private boolean isNotWhatsappTemplatesDisabled = false;

    private EngageItem engageItem;

    public TemplatesAdapter(Context context, EngageItem engageItem)
    {
        this.engageItem = engageItem;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = new ArrayList<>();
    }

    public void disableNotWhatsappTemplates()
	{
		isNotWhatsappTemplatesDisabled = true;
	}

    public void addTemplates(List<Template> items)
    {
        mItems.addAll(items);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Template getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; taps are handled by each row's own listener rather than by item
        // id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getNormalView(position, convertView, parent);
    }

    public View inflateView(int position, ViewGroup parent)
    {
        return mInflater.inflate(R.layout.layout_item_templatesdialog, parent, false);
    }

    private static class TemplateViewHolder {
        protected RelativeLayout root;
        protected TextView text;

        /**
         * The view of the layout will be set as "tag" for the view (found with the method view.setTag),
         * so we do not have to search in the view for the elements by means of "findViewById" every time we want to access them
         */
        View bindViewHolder(View v) {
            root = v.findViewById(R.id.layout_item_templatesdialog_root);
            text = v.findViewById(R.id.layout_item_templatesdialog_text);
            text.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));

            v.setTag(this);

            return v;
        }
    }

    /**
     * A recycled row may have been bound to another position or greyed out, so listener, colour
     * and text are all set again on every call.
     */
    public View getNormalView(final int position, View root, ViewGroup parent) {
        TemplateViewHolder holder;

        // root can be null or a recycled view (view recycling)
        if (root == null) {
            // inflateView ignores its position argument, so 0 is passed.
            root = inflateView(0, parent);
            holder = new TemplateViewHolder();
            holder.bindViewHolder(root);
        }
        else {
            holder = (TemplateViewHolder) root.getTag();
        }

        // Install listener
        holder.root.setOnClickListener(new OptionClickListener(position));

        // Resets to black because a recycled row may still carry the grey of a disabled template.
        holder.text.setTextColor(Color.parseColor("#000000"));

        if (getItem(position) instanceof WhatsAppTemplate) {
            String title = ((WhatsAppTemplate) getItem(position)).getTitle();
            if (title != null && !title.isEmpty())
                holder.text.setText(((WhatsAppTemplate) getItem(position)).getTitle());
            else
                holder.text.setText(getItem(position).getText());
        } else {
            holder.text.setText(getItem(position).getName());
            if (isNotWhatsappTemplatesDisabled) {
				holder.text.setTextColor(Color.parseColor("#CCCCCC"));
                // Drops the listener installed above, so a disabled row does nothing on tap; it
                // gets a listener again if it is later reused for a WhatsApp template.
                holder.root.setOnClickListener(null);
			}
        }

        return root;
    }

    /**
     * onClickListener for touching an item on the list
     */
    private class OptionClickListener implements View.OnClickListener
    {
        private int position;

        OptionClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {

            OnTemplateChosenEvent event = new OnTemplateChosenEvent();
            event.setEngageItem(engageItem);
            // The template is read from mItems when the tap happens, using the position captured
            // when the row was bound.
            event.setChosenTemplate(mItems.get(position));
            EventBus.getDefault().post(event);
        }
    }
}
