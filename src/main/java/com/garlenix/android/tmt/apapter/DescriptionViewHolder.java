/*
 * Shows a track description in a card, in italics when the description is flagged as not
 * maintained and in normal text otherwise.
 */
package com.garlenix.android.tmt.apapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

/**
 * Track description card ViewHolder
 */
public class DescriptionViewHolder extends AbstractViewHolder {
    public View mStatsCardView;
    public TextView mDescriptionTextView;

    public DescriptionViewHolder(View view, int viewType) {
        super(view, viewType);

        mStatsCardView = view;
        mDescriptionTextView = (TextView) view.findViewById(R.id.stats_value_description);
    }

    @Override
    public void bindItem(Object item) {
        if (item != null) {
            DescriptionItemData data = (DescriptionItemData)item;

            boolean descriptionMaintained = data.descriptionMaintained;
            String description = data.description;

            // Both branches set the typeface explicitly, so a recycled holder does not keep
            // italics from a previous item; the text is set in either case.
            if(!descriptionMaintained) {
                mDescriptionTextView.setTypeface(null, Typeface.ITALIC);
            } else {
                mDescriptionTextView.setTypeface(null, Typeface.NORMAL);
            }
            mDescriptionTextView.setText(description);
        }
    }

    /**
     * Description item data holder.
     */
    public static class DescriptionItemData {
        /**
         * Package-private fields filled in by classes in this package.
         */
        String description;
        boolean descriptionMaintained;
    }
}
