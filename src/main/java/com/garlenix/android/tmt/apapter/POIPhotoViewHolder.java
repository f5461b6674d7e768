/*
 * Shows a waypoint's photo in a card and opens PhotoDisplayActivity for that waypoint when the
 * card is tapped. The image is loaded with Glide from a URI string held in PhotoItemData.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.PhotoDisplayActivity;

public class POIPhotoViewHolder extends AbstractViewHolder {
    public ImageView mStatsImageView;
    public View mStatsCardView;

    public POIPhotoViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        mStatsCardView = itemView;
        mStatsImageView =  itemView.findViewById(R.id.stats_poi_image);
    }

    @Override
    public void bindItem(Object itemData) {
        if (itemData != null) {
            POIPhotoViewHolder.PhotoItemData geoLocItemData = (POIPhotoViewHolder.PhotoItemData) itemData;
            final String uriStr = geoLocItemData.uriString;
            final long poiId = geoLocItemData.poiId;
            if (uriStr != null) {
                // A failed load shows the splash logo. Disk and memory caching are both off, so
                // every bind loads the image again from its URI. High priority puts this request
                // ahead of normal-priority loads.
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.splash_logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .priority(Priority.HIGH);

                // Using the application context ties the request to the application's lifecycle
                // rather than to an activity's.
                Glide.with(TrackMyTrip.getAppContext())
                        .load(uriStr)
                        .apply(requestOptions)
                        .into(mStatsImageView);

                // poiId is copied into a final local, so each listener opens the waypoint from the
                // bind that set it.
                mStatsCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mStatsImageView.getContext(), PhotoDisplayActivity.class);
                        // The waypoint id is passed as a long extra under the key POI_ID.
                        intent.putExtra("POI_ID", poiId);
                        mStatsImageView.getContext().startActivity(intent);
                    }
                });
            }
        } else {
            // A null item shows the splash logo as a placeholder.
            mStatsImageView.setImageResource(R.drawable.splash_logo);
        }
    }

    /**
     * Filled by POIDetailsVHProvider from the waypoint's content path and id.
     */
    public static class PhotoItemData {
        String uriString;
        long poiId;
    }
}
