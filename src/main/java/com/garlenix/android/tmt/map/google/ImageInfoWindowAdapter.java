/*
 * Builds the info window shown above a map marker and opens the matching photo when the window is
 * tapped. getInfoWindow asks the map wrapper what the marker stands for. A waypoint is reloaded
 * and shown with its title, description, address and local photo, which Picasso loads. A shared
 * POI gets its title, description and a thumbnail, taken from the POI, from the one cached
 * download or from a new Glide request. Current-position, start and stop markers get fixed titles,
 * and the current one also shows its time and a reverse-geocoded address. One inflated view serves
 * every marker, so a field keeps its old content unless a branch overwrites or hides it.
 */
package com.garlenix.android.tmt.map.google;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.PhotoDisplayActivity;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.rtt.SharePOI;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.squareup.picasso.Picasso;

public class ImageInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    private GoogleMapWrapper mMapWrapper;
    private String LOGTAG =  this.getClass().getSimpleName();
    private Context mContext;
    private View mView;
    private ImageView mImage;
    /**
     * Together with mLoadedPoiBitmap, this caches the thumbnail of the last POI whose download
     * finished while its window was open. Only one marker is cached, and a later download replaces
     * it.
     */
    private String mLoadedPoiMarkerId;
    private Bitmap mLoadedPoiBitmap;



    public ImageInfoWindowAdapter(GoogleMapWrapper map, Context context) {
        mMapWrapper = map;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated once, with no parent, and reused for every marker. mImage keeps
        // the badge view, the same view that getInfoWindow looks up again by id.
        mView = inflater.inflate(R.layout.image_info_window, null);
        mImage = (ImageView) mView.findViewById(R.id.badge);
    }

    /**
     * Returns the local photo file of a waypoint.
     * @param wp waypoint with photo.
     * @return file of the photo.
     */
    private File getLocalPhotoFile(WayPoint wp){
        // Only photo waypoints have a file, so null or any other content type yields null.
        if(wp == null || wp.getContentType() != WayPoint.CONTENT_TYPE_PHOTO){
            return null;
        }

        Photo photo = Photo.build(wp.getContentId(), mContext);
        // Photo.build can return null for a content id, in which case there is no file either.
        return photo == null ? null : new File(photo.getAbsolutePath());
    }

    /**
     * Runs the same Photo lookup as getLocalPhotoFile but returns the path string. getInfoWindow
     * uses a null result to decide whether to show a photo.
     */
    private String getLocalPhotoUri(WayPoint wp){
        if(wp == null || wp.getContentType() != WayPoint.CONTENT_TYPE_PHOTO){
            return null;
        }

        Photo photo = Photo.build(wp.getContentId(), mContext);
        return photo == null ? null : photo.getAbsolutePath();
    }


    @Override
    public View getInfoContents(final Marker marker) {
        // Re-show an already visible info window so that it gets redrawn
        if (marker != null && marker.isInfoWindowShown()) {
            // Hiding and then showing again makes the map ask for the window anew. Returning null
            // lets the map fall back to its default content.
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }

        return null;
    }

    /**
     * Called when needs to render info window.
     * @return View of info window to be rendered.
     */
    @Override
    public View getInfoWindow(final Marker marker) {

        if(marker == null) return null;
        // Waypoints are checked first, and a shared POI is looked up only when the marker is not a
        // waypoint.
        WayPoint wp = mMapWrapper.getWayPointByMarker(marker.getId());
        if(wp == null) {

            SharePOI poi =  mMapWrapper.getSharePOIByMarker(marker.getId());
            if(poi != null){
                String title = poi.getTitle();
                TextView tvTitle = ((TextView)mView.findViewById(R.id.title));

                if(title != null) {
                    tvTitle.setText(title);
                }
                else {
                    tvTitle.setText("");
                }

                ((TextView)mView.findViewById(R.id.address)).setVisibility(View.GONE);
                final ImageView image = ((ImageView)mView.findViewById(R.id.badge));
                TextView clickText = (TextView) mView.findViewById(R.id.clickText); // indicator to click the image

                if(poi.isHasPhoto()) {
                    // The placeholder is set first so that the reused view never shows the
                    // previous marker's image while this one is resolved.
                    image.setImageResource(R.drawable.ic_tmt_logo_round_plain);

                    if (poi.getPhotoBitmap() != null) {
                        image.setImageBitmap(poi.getPhotoBitmap());
                    } else if (marker.getId().equals(mLoadedPoiMarkerId)) {
                        image.setImageBitmap(mLoadedPoiBitmap);
                    } else {
                        // download
                        String url = poi.getThumbnailDownloadUrl();

                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions = requestOptions.centerCrop();
                        requestOptions = requestOptions.placeholder(R.drawable.ic_tmt_logo_round_plain);
                        requestOptions = requestOptions.priority(Priority.HIGH);

                        // The download is asynchronous and finishes after the view has been
                        // returned. The map draws the info window as a static image, so a finished
                        // bitmap is cached and showInfoWindow is called. That redraw then takes
                        // the cached branch above.
                        Glide.with(mContext).asBitmap().load(url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null && marker.isInfoWindowShown()) {
                                    mLoadedPoiMarkerId = marker.getId();
                                    mLoadedPoiBitmap = resource;
                                    marker.showInfoWindow();
                                } else if (resource != null) {
                                    image.setImageBitmap(resource);
                                }
                            }
                        });
                    }

                    image.setVisibility(View.VISIBLE);
                    clickText.setVisibility(View.VISIBLE);
                }
                else {
                    image.setVisibility(View.GONE);
                    clickText.setVisibility(View.GONE);
                }

                String description = poi.getDescription();
                TextView tvDesc = ((TextView)mView.findViewById(R.id.description));
                // An empty description counts as missing and hides the field.
                if(description != null && !description.equals("")){
                    tvDesc.setText(description);
                    tvDesc.setVisibility(View.VISIBLE);
                }
                else {
                    tvDesc.setVisibility(View.GONE);
                }

                return mView;
            }

            ((ImageView)mView.findViewById(R.id.badge)).setVisibility(View.GONE);
            ((TextView)mView.findViewById(R.id.address)).setVisibility(View.GONE);
            ((TextView)mView.findViewById(R.id.clickText)).setVisibility(View.GONE);
            // Badge, address and click hint were hidden just above, so fixed markers show only a
            // title and possibly a description.
            TextView tvDesc = ((TextView)mView.findViewById(R.id.description));

            //markers which are not wp could be current pos, start and stop
            if(mMapWrapper.isCurrentPosMarker(marker.getId())){
                Location loc = mMapWrapper.getCurrentLocation();
                // With no known location the method returns null, and the map then calls
                // getInfoContents.
                if(loc == null) return null;

                String extraInfo = "";
                ((TextView)mView.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.map_marker_infowindow_current_title));
                Geocoder geocoder = new Geocoder(mContext);
                List<Address> addresses = null;
                try {
                    // At most one result is requested. If an IOException occurs, addresses stays
                    // null and only the time is shown.
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException e) {
                    Log.w(LOGTAG, "Error occured while reverse geocoding");
                }

                if(addresses != null && addresses.size() > 0) {
                    for (int idx = 0; idx <= addresses.get(0).getMaxAddressLineIndex(); idx++) {
                        extraInfo += addresses.get(0).getAddressLine(idx) + "\n";
                    }
                }

                // extraInfo starts as "" and is never null, so the length check decides whether an
                // address was found.
                if(extraInfo != null && extraInfo.length() > 0) {
                    tvDesc.setText(TrackMyTrip.formatDateTime(loc.getTime()) + "\n\n" + extraInfo);
                }
                else {
                    tvDesc.setText(TrackMyTrip.formatDateTime(loc.getTime()));
                }
                tvDesc.setVisibility(View.VISIBLE);

            }

            else if(mMapWrapper.isStartMarker(marker.getId())) {

                Location loc = mMapWrapper.getStartLocation();
                if(loc == null) return null;
                ((TextView)mView.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.map_marker_infowindow_start_title));
                tvDesc.setVisibility(View.GONE);

            }

            else if(mMapWrapper.isStopMarker(marker.getId())) {

                Location loc = mMapWrapper.getStopLocation();
                Location startLoc = mMapWrapper.getStartLocation();
                // Start and stop windows return null when their location is unknown, leaving the
                // content to getInfoContents.
                if(loc == null) return null;
                ((TextView)mView.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.map_marker_infowindow_stop_title));
                tvDesc.setVisibility(View.GONE);
            }

            else {
                // not recognized markers
                return null;
            }

        }
        else {
            // handle waypoints

            WayPoint tmpWp = WayPoint.build(wp.getId(), mContext);

            // The waypoint is rebuilt from its id so that the window shows its stored title,
            // description and address.
            if(tmpWp == null) return null;

            String title = tmpWp.getTitle();
            TextView tvTitle= (TextView)mView.findViewById(R.id.title);

            if(title != null) {
                tvTitle.setText(title);
            }
            else {
                tvTitle.setText("");
            }

            String description = tmpWp.getDescription();
            // Clickable indicator
            TextView clickText = (TextView) mView.findViewById(R.id.clickText);

            if(tmpWp.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
                // The badge is hidden when the waypoint has no Photo record or when the badge view
                // was not found.
                if(getLocalPhotoUri(tmpWp) == null || mImage == null) {
                    ((ImageView)mView.findViewById(R.id.badge)).setVisibility(View.GONE);
                    clickText.setVisibility(View.GONE);

                } else {
                    File file = getLocalPhotoFile(tmpWp);
                    // Picasso loads the file asynchronously into mImage and receives the marker
                    // through InfoWindowRefresher as its completion callback.
                    Picasso.with(TrackMyTrip.getAppContext())
                            .load(file) //Load
                            .into(mImage, new InfoWindowRefresher(marker));
                    mImage.setVisibility(View.VISIBLE);
                    clickText.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Non-photo waypoints hide the badge that earlier markers may have left visible in
                // the shared view.
                mImage.setVisibility(View.GONE);
                clickText.setVisibility(View.GONE);
            }

            TextView tvDesc = ((TextView) mView.findViewById(R.id.description));
            if (description != null && !description.equals("")) {
                tvDesc.setText(description);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            String address = tmpWp.getAddress();
            TextView tvAddress = ((TextView) mView.findViewById(R.id.address));

            // As with the description, an empty address hides the field.
            if(address != null && !address.equals("")){
                tvAddress.setText(address);
                tvAddress.setVisibility(View.VISIBLE);
            }
            else {
                tvAddress.setVisibility(View.GONE);
            }

        }

        // This point is reached by waypoints and by current-position, start and stop markers whose
        // location is known.
        return mView;

    }



    /**
     * Opens the photo of the clicked marker.
     * @param marker marker object.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        // Photo waypoints pass their id under POI_ID. Otherwise a shared POI with a photo passes
        // its download URL under POI_URL. Any other marker opens nothing.
        WayPoint wp = mMapWrapper.getWayPointByMarker(marker.getId());
        if(wp != null && wp.getContentType() == WayPoint.CONTENT_TYPE_PHOTO){
            Intent intent = new Intent(mContext, PhotoDisplayActivity.class);
            intent.putExtra("POI_ID", wp.getId());
            mContext.startActivity(intent);
        }
        else {

            SharePOI sharePOI = mMapWrapper.getSharePOIByMarker(marker.getId());
            if (sharePOI != null && sharePOI.isHasPhoto()) {
                Intent intent = new Intent(mContext, PhotoDisplayActivity.class);
                intent.putExtra("POI_URL", sharePOI.getPhotoDownloadUrl());
                mContext.startActivity(intent);
            }
        }
    }

}
