/*
 * Shows a point of interest's latitude and longitude in a card. Each is formatted through
 * UnitsUtils.formatGeoCoords, with the boolean argument true for latitude and false for longitude.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.TextView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.utils.UnitsUtils;

/**
 * Geo-location card ViewHolder
 */
public class GeoLocationViewHolder extends AbstractViewHolder {
    public View mStatsCardView;
    public TextView mStatsLatitudeTextView;
    public TextView mStatsLongitudeTextView;

    public GeoLocationViewHolder(View view, int viewType) {
        super(view, viewType);

        mStatsCardView = view;
        mStatsLatitudeTextView = (TextView) view.findViewById(R.id.stats_value_lat);
        mStatsLongitudeTextView = (TextView) view.findViewById(R.id.stats_value_lng);
    }

    @Override
    public void bindItem(Object item) {
        if (item != null) {
            GeoLocationItemData data = (GeoLocationItemData)item;
            POILocation poi = data.poiLocation;

            // The coordinates are narrowed to float before formatting, and String.valueOf turns
            // the result into the displayed text. poiLocation must be set, since its getters are
            // called directly.
            String latitude = String.valueOf(UnitsUtils.formatGeoCoords(mContext, (float)poi.getLatitude(), true));
            String longitude = String.valueOf(UnitsUtils.formatGeoCoords(mContext, (float)poi.getLongitude(), false));
            mStatsLatitudeTextView.setText(latitude);
            mStatsLongitudeTextView.setText(longitude);

            mStatsCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Geo-Location item data holder.
     */
    public static class GeoLocationItemData {
        /**
         * Package-private fields filled in by classes in this package.
         */
        long poiId;
        POILocation poiLocation;
    }
}
