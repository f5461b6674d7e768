/*
 * Serves purchase items as a single card type. getItemCount maps each position to
 * TYPE_PURCHASE_ITEM and returns the list size. Binding hands the PurchaseItem at that position to
 * the holder, and creation inflates the card and gives the holder the click callback.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.model.PurchaseItem;

import java.util.HashMap;
import java.util.List;

public class PurchaseItemsVHProvider implements AbstractViewHolder.VHProvider {
    private static final int TYPE_PURCHASE_ITEM = 0;

    private Context mContext;
    private List<PurchaseItem> mPurchaseItems;

    public HashMap<Integer, Integer> mPositionMap;

    private PurchaseItemViewHolder.IPurchaseItemVHClicks mOnClickCallback;

    public PurchaseItemsVHProvider(Context context,
                                   List<PurchaseItem> purchaseItems,
                                   PurchaseItemViewHolder.IPurchaseItemVHClicks cb) {
        mContext = context;
        mPurchaseItems = purchaseItems;
        mOnClickCallback = cb;
    }

    @Override
    public int getItemCount() {
        int idx = 0;
        // The map is rebuilt on every call and getItemViewType reads it. Example: three items give
        // positions 0, 1 and 2, all of type 0, and a count of 3.
        mPositionMap = new HashMap<>();

        for (PurchaseItem item : mPurchaseItems) {
            mPositionMap.put(idx, TYPE_PURCHASE_ITEM);
            idx++;
        }

        return idx;
    }

    @Override
    public int getItemViewType(int position) {
        return mPositionMap.get(position);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        Object itemData;

        switch (holder.viewType) {
            case TYPE_PURCHASE_ITEM:
                // With only one row type, a position is the index into the item list.
                itemData = mPurchaseItems.get(position);
                break;
            default:
                return;
        }

        holder.bindItem(itemData);
    }


    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        Context context = parent.getContext();
        AbstractViewHolder vh;

        // create a new view
        switch (viewType) {
            case TYPE_PURCHASE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.card_purchaseitem, parent, false);
                // Each holder gets the same callback, which is called with the item that holder
                // shows.
                vh = new PurchaseItemViewHolder(v, TYPE_PURCHASE_ITEM, mOnClickCallback);
                break;
            default:
                // An unknown view type yields null.
                return null;
        }

        return vh;
    }

}
