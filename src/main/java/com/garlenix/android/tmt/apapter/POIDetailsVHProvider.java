/*
 * Supplies the rows of a waypoint details screen through the VHProvider calls. The constructor
 * works out the key/value rows once (creation time, distance from the last known location,
 * altitude) along with their units. getItemCount rebuilds a position-to-type map in display order:
 * description, key/value rows, an optional ad banner, an optional address, the geolocation and an
 * optional photo. getItemViewType only reads that map, so getItemCount must have run first.
 * onCreateViewHolder inflates one card per type, and onBindViewHolder builds the data object that
 * each holder type casts to.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POIDetailsVHProvider implements AbstractViewHolder.VHProvider {
    private static final int TYPE_DESCRIPTION = 0;
    private static final int TYPE_KEY_VALUE = 1;
    private static final int TYPE_GEO_LOCATION = 2;
    private static final int TYPE_ADDRESS = 3;
    private static final int TYPE_PHOTO = 4;
    private static final int TYPE_ADMOB_BANNERAD = 5;

    private Context mContext;
    private WayPoint mPOI;

    /**
     * One map per key/value row, in display order. Units are kept apart in mUnitMap, keyed by the
     * row's label text rather than by position.
     */
    public List<HashMap<String, String>> mValueList;
    public HashMap<String, String> mUnitMap;

    /**
     * Rebuilt on every getItemCount call. mKeyValOffset is the number of rows placed before the
     * first key/value row; it is subtracted from an adapter position to get an mValueList index.
     */
    public HashMap<Integer, Integer> mPositionMap;
    private int mKeyValOffset = 0;

    public POIDetailsVHProvider(Context context, WayPoint poi) {
        this.mContext = context;
        this.mPOI = poi;

        fillListWithPOIData(context, poi);
    }

    private void fillListWithPOIData(Context context, WayPoint poi) {
        List<HashMap<String, String>> valueList = new ArrayList<>();
        HashMap<String, String> unitMap = new HashMap<>();
        HashMap<String, String> item = new HashMap<>();

        long createdAt = poi.getCreatedAt();
        // The creation row is added only for a positive timestamp, so a zero or negative value
        // leaves the row out.
        if (createdAt > 0) {
            item = new HashMap<>();
            item.put(KeyValueViewHolder.ITEM_KEY, context.getString(R.string.view_poi_item_createdAt));
            item.put(KeyValueViewHolder.ITEM_VALUE, TrackMyTrip.formatDateTime(createdAt));
            valueList.add(item);
        }

        // The location is read once, at construction, so the distance shown does not follow later
        // location updates.
        Location currLoc = LastLocationFinder.getInstance(context).getLastKnownLocation();
        item = new HashMap<>();
        item.put(KeyValueViewHolder.ITEM_KEY, context.getString(R.string.view_poi_item_distance));
        float distance = poi.calcDistanceTo(currLoc);
        item.put(KeyValueViewHolder.ITEM_VALUE, UnitsUtils.formatDistance(context, distance, false));
        // The unit is keyed by the same label string stored under ITEM_KEY, which is how
        // onBindViewHolder finds it again.
        unitMap.put(context.getResources().getString(R.string.view_poi_item_distance), UnitsUtils.getDistanceUnits(context, distance));
        valueList.add(item);


        // Altitude is shown only when a location exists and its altitude is strictly above zero,
        // so zero or negative altitudes are left out.
        if (poi.getLocation() != null && poi.getLocation().getAltitude() > 0d) {
            item = new HashMap<>();
            item.put(KeyValueViewHolder.ITEM_KEY, context.getString(R.string.view_poi_item_altitude));
            double altitude = poi.getLocation().getAltitude();
            item.put(KeyValueViewHolder.ITEM_VALUE, UnitsUtils.formatAltitude(context, (float)altitude, false));
            unitMap.put(context.getResources().getString(R.string.view_poi_item_altitude), UnitsUtils.getAltitudeUnits(context));
            valueList.add(item);
        }

        // Both collections are published together once they are complete.
        mUnitMap = unitMap;
        mValueList = valueList;
    }

    @Override
    public int getItemCount() {
        int idx = 0;
        mPositionMap = new HashMap<>();

        // If we have a POI, we add a first element in the list of items to display
        if (mPOI != null) {
            mPositionMap.put(idx, TYPE_DESCRIPTION);
            // The offset is set only here. Without a POI it stays 0, so key/value rows start at
            // position 0.
            mKeyValOffset = 1;
            idx++;
        }

        // Example: with a POI, three value rows, ads on, an address and a photo, the positions are
        // 0 description, 1 to 3 key/value, 4 banner, 5 address, 6 geolocation and 7 photo, giving
        // a count of 8.
        for (int i = 0; i < mValueList.size(); i++) {
            mPositionMap.put(idx, TYPE_KEY_VALUE);
            idx++;
        }

        // Whether ads show is asked again on every count, so the banner row can appear or vanish
        // between refreshes.
        if (AdControl.showAdsInPOIDetails(mContext)) {
            mPositionMap.put(idx, TYPE_ADMOB_BANNERAD);
            idx++;
        }

        // An address row is added only for a non-null, non-empty address.
        if ((mPOI.getAddress() != null) && (!mPOI.getAddress().equals(""))) {
            mPositionMap.put(idx, TYPE_ADDRESS);
            idx++;
        }

        // The geolocation row is always present.
        mPositionMap.put(idx, TYPE_GEO_LOCATION);
        idx++;

        // content type 1 marks a photo
        if (mPOI.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
            mPositionMap.put(idx, TYPE_PHOTO);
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

        // Dispatch uses the type fixed when the holder was created, not a fresh lookup of the
        // position.
        switch (holder.viewType) {
            case TYPE_KEY_VALUE:
                // Example: position 2 with offset 1 reads mValueList index 1.
                HashMap<String,String> item = mValueList.get(position - mKeyValOffset);
                KeyValueViewHolder.KeyValItemData keyValItemData = new KeyValueViewHolder.KeyValItemData();
                keyValItemData.item = mValueList.get(position - mKeyValOffset);
                // Rows without a unit entry, such as the creation time, get null here, and the
                // holder shows that as an empty unit.
                keyValItemData.unit = mUnitMap.get(item.get(KeyValueViewHolder.ITEM_KEY));
                itemData = keyValItemData;
                break;
            case TYPE_GEO_LOCATION:
                GeoLocationViewHolder.GeoLocationItemData geoLocationItemData = new GeoLocationViewHolder.GeoLocationItemData();
                itemData = geoLocationItemData;
                geoLocationItemData.poiLocation = mPOI.getLocation();
                geoLocationItemData.poiId = mPOI.getId();
                break;
            case TYPE_ADDRESS:
                itemData = mPOI.getAddress();
                break;
            case TYPE_PHOTO:
                POIPhotoViewHolder.PhotoItemData photoItemData = new POIPhotoViewHolder.PhotoItemData();
                itemData = photoItemData;
                photoItemData.uriString = mPOI.getContentPath();
                photoItemData.poiId = mPOI.getId();
                break;
            case TYPE_DESCRIPTION:
                DescriptionViewHolder.DescriptionItemData descriptionItemData = new DescriptionViewHolder.DescriptionItemData();
                itemData = descriptionItemData;
                String itemDescription = mPOI.getDescription();
                // An empty or missing description is replaced by a warning text and flagged as not
                // maintained, so the holder can tell this placeholder from real text.
                if (itemDescription == null || itemDescription.equals("")) {
                    descriptionItemData.descriptionMaintained = false;
                    itemDescription = mContext.getResources().getString(R.string.details_description_warning);
                } else {
                    descriptionItemData.descriptionMaintained = true;
                }
                descriptionItemData.description = itemDescription;
                break;
            // Types not listed here, including the ad banner, return without calling bindItem.
            default: return;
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
            case TYPE_KEY_VALUE:
                // The card is inflated against the parent for its layout params but is not
                // attached; RecyclerView adds it itself.
                v = LayoutInflater.from(context).inflate(R.layout.stats_key_value_card, parent, false);
                vh = new KeyValueViewHolder(v, TYPE_KEY_VALUE);
                break;
            case TYPE_GEO_LOCATION:
                v = LayoutInflater.from(context).inflate(R.layout.stats_geoloc_card, parent, false);
                vh = new GeoLocationViewHolder(v, TYPE_GEO_LOCATION);
                break;
            case TYPE_ADDRESS:
                v = LayoutInflater.from(context).inflate(R.layout.stats_address_card, parent, false);
                vh = new AddressViewHolder(v, TYPE_ADDRESS);
                break;
            case TYPE_PHOTO:
                v = LayoutInflater.from(context).inflate(R.layout.stats_poiphoto_card, parent, false);
                vh = new POIPhotoViewHolder(v, TYPE_PHOTO);
                break;
            case TYPE_ADMOB_BANNERAD:
                v = LayoutInflater.from(context).inflate(R.layout.stats_admobbanner_card, parent, false);
                vh = new AdmobBannerViewHolder(v, TYPE_ADMOB_BANNERAD);
                break;
            case TYPE_DESCRIPTION:
                v = LayoutInflater.from(context).inflate(R.layout.stats_description_card, parent, false);
                vh = new DescriptionViewHolder(v, TYPE_DESCRIPTION);
                break;
            default:
                // An unknown view type yields null and no holder.
                return null;
        }

        return vh;
    }

}
