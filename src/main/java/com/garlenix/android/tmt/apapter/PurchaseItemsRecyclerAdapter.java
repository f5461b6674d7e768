/*
 * Adapter for the purchase list that passes every RecyclerView call to a PurchaseItemsVHProvider
 * made in its constructor. When the list is null no provider exists and the count is 0.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.model.PurchaseItem;

import java.util.List;

public class PurchaseItemsRecyclerAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private AbstractViewHolder.VHProvider viewHolderDP;
    private Context mContext;

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        viewHolderDP.onBindViewHolder(holder, position);
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderDP.onCreateViewHolder(parent, viewType);
    }

    public PurchaseItemsRecyclerAdapter(Context context, List<PurchaseItem> purchaseItems, final PurchaseItemViewHolder.IPurchaseItemVHClicks cb) {
        mContext = context;

        // With no list the provider stays null; getItemCount then returns 0 and no rows are
        // created or bound.
        if (purchaseItems != null) {
            viewHolderDP = new PurchaseItemsVHProvider(context, purchaseItems, cb);
        }
    }

    @Override
    public int getItemCount() {
        if (viewHolderDP != null) {
            return viewHolderDP.getItemCount();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The provider answers from the position map it builds in getItemCount.
        return viewHolderDP.getItemViewType(position);
    }

    /**
     * Declares the same four methods as AbstractViewHolder.VHProvider, but the adapter's field is
     * typed with that other interface, not this one.
     */
    public static interface VHProvider {
        int getItemViewType(int position);
        void onBindViewHolder(AbstractViewHolder holder, int position);
        AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        int getItemCount();
    }
}
