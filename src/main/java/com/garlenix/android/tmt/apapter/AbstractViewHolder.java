package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder base class. Subclasses provide the binding between
 * the view and item objects.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    protected Context mContext;
    /**
     * The type is stored so a provider's onBindViewHolder can choose what to bind from the holder
     * itself, not from the position.
     */
    public int viewType;

    /**
     * Subclasses pass the same viewType that onCreateViewHolder received, because providers
     * compare against it when binding.
     */
    public AbstractViewHolder(final View view, int viewType) {
        super(view);
        this.viewType = viewType;
        // The context is taken from the inflated view, so subclasses can resolve resources without
        // a separate context argument.
        mContext = view.getContext();
    }

    /**
     * Binds a view item to a view holder object.
     * @param item
     */
    public abstract void bindItem(Object item);

    /**
     * View holder data provider, which is responsible to provide view data(in this case View Holders).
     */
    public interface VHProvider {
        /**
         * Returns item view type.
         * @param position
         * @return
         */
        int getItemViewType(int position);

        /**
         * Returns the total size of a view item list (view items).
         * @return
         */
        int getItemCount();

        /**
         * Binds a view holder with a view item at a position.
         * @param viewHolder
         * @param position
         */
        void onBindViewHolder(AbstractViewHolder viewHolder, int position);

        /**
         * Returns a requested view holder.
         * @param parent
         * @param viewType view type
         * @return
         */
        AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }
}
