/*
 * Shows an address string in a card. When the string splits into exactly three comma-separated
 * parts, it is spread over three text lines; otherwise it is shown whole on the first line.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

/**
 * Track address card ViewHolder
 */
public class AddressViewHolder extends AbstractViewHolder {
    public TextView mStatsAddressLine1TextView;
    public TextView mStatsAddressLine2TextView;
    public TextView mStatsAddressLine3TextView;

    public AddressViewHolder(View view, int viewType) {
        super(view, viewType);

        mStatsAddressLine1TextView = (TextView) view.findViewById(R.id.stats_address_line_1);
        mStatsAddressLine2TextView = (TextView) view.findViewById(R.id.stats_address_line_2);
        mStatsAddressLine3TextView = (TextView) view.findViewById(R.id.stats_address_line_3);
    }

    @Override
    public void bindItem(Object item) {
        if (item != null) {
            String address = (String)item;

            // split does not trim, so "1 Main St, Springfield, USA" gives three parts whose second
            // and third start with a space. A string with two or four parts goes to the else
            // branch.
            String addressSplit[] = address.split(",");
            if(addressSplit.length == 3) {
                mStatsAddressLine1TextView.setText(addressSplit[0]);
                mStatsAddressLine2TextView.setText(addressSplit[1]);
                mStatsAddressLine3TextView.setText(addressSplit[2]);
                // Visibility is restored here because an earlier bind of this recycled holder may
                // have hidden lines two and three.
                mStatsAddressLine2TextView.setVisibility(View.VISIBLE);
                mStatsAddressLine3TextView.setVisibility(View.VISIBLE);
            } else {
                mStatsAddressLine1TextView.setText(address);
                mStatsAddressLine2TextView.setVisibility(View.GONE);
                mStatsAddressLine3TextView.setVisibility(View.GONE);
            }
        }
    }
}
