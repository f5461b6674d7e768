/*
 * Binds an ActivityItemData onto a card's label and icon. A non-zero activity code shows the text
 * in normal style with a 48dp icon chosen from that code, while code 0 shows the text in italics
 * and hides the icon.
 */
package com.garlenix.android.tmt.apapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.utils.TrackActivityConverter;

/**
 * Activity card ViewHolder
 */
public class ActivityViewHolder extends AbstractViewHolder {
    public View mStatsCardView;
    public TextView mActivityTextView;
    public ImageView mActivityImageView;

    public ActivityViewHolder(View view, int viewType) {
        super(view, viewType);

        mStatsCardView = view;
        mActivityTextView = (TextView) view.findViewById(R.id.stats_value_activity);
        mActivityImageView = (ImageView) view.findViewById(R.id.stats_image);
    }

    @Override
    public void bindItem(Object item) {
        // A null item leaves the holder as it is; any other item must be an ActivityItemData, or
        // the cast throws.
        if (item != null) {
            ActivityItemData data = (ActivityItemData)item;

            String activity = data.activity;
            int activityCode = data.activityCode;

            // Both branches set the text, the typeface and the icon visibility, so a recycled
            // holder keeps nothing from the item it showed before.
            if(activityCode != 0) {
                mActivityTextView.setText(activity);
                mActivityTextView.setTypeface(null, Typeface.NORMAL);
                mActivityImageView.setImageResource(TrackActivityConverter.getDrawable48DP(activityCode));
                mActivityImageView.setVisibility(View.VISIBLE);
            } else {
                mActivityTextView.setText(activity);
                mActivityTextView.setTypeface(null, Typeface.ITALIC);
                mActivityImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Activity item data holder.
     */
    public static class ActivityItemData {
        /**
         * Package-private fields, so only classes in this package can fill them in.
         */
        String activity;
        int activityCode;
    }
}
