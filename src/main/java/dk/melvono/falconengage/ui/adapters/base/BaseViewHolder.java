/*
 * Abstract RecyclerView holder that binds its views in the constructor and leaves filling the row
 * to bind; update falls back to bind.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Base of every row holder. The holder's @BindView fields are bound here, through its generated
 * _ViewBinding class, so they are ready as soon as the subclass constructor's super call returns.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Binding runs inside the base constructor, before the subclass's own field initializers.
        // A @BindView field must therefore have no initializer, or it would overwrite the bound
        // view.
        ButterKnife.bind(this, itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Fills the row for the adapter position.
     */
    protected abstract void bind(Context context, int position);

    /**
     * Applies a partial update. Holders that do not handle updates are bound again in full.
     */
    protected void update(Context context, int position, ViewUpdate update) {
        // The ViewUpdate is ignored here; a subclass overrides this to redraw only part of the
        // row.
        bind(context, position);
    }
}
