/*
 * Card for one purchasable item, showing its title, description and price. The buy button shows
 * only when the item can be bought, and tapping it passes the bound item to the click callback.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.model.PurchaseItem;

public class PurchaseItemViewHolder extends AbstractViewHolder implements View.OnClickListener {
    private final static String LOG_TAG = "PurchaseItemViewHolder";

    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mPriceTextView;

    private final Button mBuyBtn;

    private View mStatsCardView;

    private PurchaseItem mPurchaseItem;
    /**
     * May be null, in which case button taps do nothing.
     */
    private IPurchaseItemVHClicks mOnClickCallback;

    public interface IPurchaseItemVHClicks {
        void onPurchaseItemClick(PurchaseItem purchaseItem);
    }

    public PurchaseItemViewHolder(View itemView, int viewType, IPurchaseItemVHClicks cb) {
        super(itemView, viewType);

        mOnClickCallback = cb;

        mStatsCardView = itemView;
        mTitleTextView =  itemView.findViewById(R.id.itemTitle);
        mDescriptionTextView =  itemView.findViewById(R.id.itemDescription);
        mPriceTextView = itemView.findViewById(R.id.itemPrice);

        mBuyBtn = itemView.findViewById(R.id.itemBuy);
        // Only the buy button gets this listener, and onClick still checks the view against it.
        mBuyBtn.setOnClickListener(this);
    }

    @Override
    public void bindItem(Object itemData) {
        // A null or non-PurchaseItem value changes nothing, and the item kept from an earlier bind
        // stays in place for clicks.
        if ((itemData != null) && (itemData instanceof PurchaseItem)) {
            mPurchaseItem = (PurchaseItem)itemData;

            mTitleTextView.setText(mPurchaseItem.getTitle());
            mDescriptionTextView.setText(mPurchaseItem.getDescription());
            mPriceTextView.setText(mPurchaseItem.getPrice());

            // GONE removes the button from the layout rather than leaving an empty space.
            if (mPurchaseItem.canBuy()) {
                mBuyBtn.setVisibility(View.VISIBLE);
            } else {
                mBuyBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnClickCallback != null) {
            // A tap before any successful bind finds no item and is ignored.
            if ((mPurchaseItem != null) && (v == mBuyBtn)) {
                mOnClickCallback.onPurchaseItemClick(mPurchaseItem);
            }
        }
    }
}
