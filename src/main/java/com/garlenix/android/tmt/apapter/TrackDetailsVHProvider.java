/*
 * Turns one Track's statistics into the cards of a RecyclerView-style list, served through the
 * AbstractViewHolder.VHProvider callbacks. The constructor formats every display string once: six
 * paired cards go into mDoubleValueList, and single key/value rows go into mValueList with a
 * label-to-unit map. getItemCount then lays out the positions in mPositionMap: description,
 * activity, an optional ad banner, and then one paired card per entry. It also records in
 * mKeyValOffset how many cards come before the paired ones. getItemViewType and onBindViewHolder
 * read that map and offset, so they rely on getItemCount having run first.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackDetailsVHProvider implements AbstractViewHolder.VHProvider
{
	/**
	 * View type codes. They are stored in mPositionMap, passed to each holder's constructor and
	 * compared with holder.viewType when binding, so each code must stay distinct.
	 */
	private static final int TYPE_DESCRIPTION = 0;
	private static final int TYPE_ACTIVITY = 1;
	private static final int TYPE_KEY_VALUE = 2;
	private static final int TYPE_DOUBLE_KEY_VALUE = 3;
	private static final int TYPE_ADMOB_BANNERAD = 4;

	/**
	 * Maps an adapter position to its view type. getItemCount replaces this map on every call, so
	 * it always matches the most recent count.
	 */
	public HashMap<Integer, Integer> mPositionMap;
	/**
	 * Maps a localized row label to its unit string. Only distance, speed and elevation rows get
	 * an entry.
	 */
	public HashMap<String, String> mUnitMap;
	/**
	 * Single-row data. Each map holds a "key" label and a formatted "value" string.
	 */
	public List<HashMap<String, String>> mValueList;
	/**
	 * Paired card data, in the fixed order built by fillDoubleItemListWithTrackData.
	 */
	public List<DoubleKeyValueViewHolder.KeyValItemData> mDoubleValueList;

	private Track mTrack;
	private Context mContext;
	/**
	 * Number of positions before the first paired card. It is subtracted from an adapter position
	 * to get an index into the data lists.
	 */
	private int mKeyValOffset = 0;

	public TrackDetailsVHProvider(Context context, Track track)
	{
		super();
		// mContext must be assigned before the two fill calls below, because both read string
		// resources through it.
		mContext = context;
		mTrack = track;
		fillDoubleItemListWithTrackData(mTrack);
		fillListWithTrackData(mTrack);
	}

	/**
	 * Builds the six paired cards in display order: start/stop, duration/rest, moving
	 * time/distance, max/avg speed, elevation gain/loss and elevation min/max. Each side holds a
	 * "key"/"value" map, and unit1/unit2 carry the unit where one applies.
	 */
	private void fillDoubleItemListWithTrackData(final Track track)
	{
		List<DoubleKeyValueViewHolder.KeyValItemData> list = new ArrayList<DoubleKeyValueViewHolder.KeyValItemData>();

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_00 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_00.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_trip_start_stop);
		final long trackingStartedAt = track.getTrackingStartedAt();
		HashMap<String, String> item00_00 = new HashMap<String, String>();
		item00_00.put("key", mContext.getResources().getString(R.string.view_track_item_startedAt_short));
		// A start time that is not positive gets an empty value rather than a formatted date, so
		// the card still shows its label.
		if (trackingStartedAt > 0)
		{
			item00_00.put("value", TrackMyTrip.formatDateTime(trackingStartedAt));
		} else
		{
			item00_00.put("value", "");
		}
		kvItemData_00.item1 = item00_00;
		final long trackingStoppedAt = track.getTrackingStoppedAt();
		HashMap<String, String> item00_01 = new HashMap<String, String>();
		item00_01.put("key", mContext.getResources().getString(R.string.view_track_item_stoppedAt_short));
		if (trackingStoppedAt > 0)
		{
			item00_01.put("value", TrackMyTrip.formatDateTime(trackingStoppedAt));
		} else
		{
			item00_01.put("value", "");
		}
		kvItemData_00.item2 = item00_01;
		list.add(kvItemData_00);

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_01 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_01.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_trip_duration_resttime);
		final long duration = track.getDuration();
		HashMap<String, String> item01_00 = new HashMap<String, String>();
		item01_00.put("key", mContext.getResources().getString(R.string.view_track_item_duration_short));
		item01_00.put("value", TrackMyTrip.formatDurationFromMilliseconds(duration));
		kvItemData_01.item1 = item01_00;
		final long restTime = track.getRestTime();
		HashMap<String, String> item01_01 = new HashMap<String, String>();
		item01_01.put("key", mContext.getResources().getString(R.string.view_track_item_rest_short));
		item01_01.put("value", TrackMyTrip.formatDurationFromMilliseconds(restTime));
		kvItemData_01.item2 = item01_01;
		list.add(kvItemData_01);

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_02 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_02.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_trip_moving_distance);
		final long movingTime = track.getMovingTime();
		HashMap<String, String> item02_00 = new HashMap<String, String>();
		item02_00.put("key", mContext.getResources().getString(R.string.view_track_item_moving_short));
		item02_00.put("value", TrackMyTrip.formatDurationFromMilliseconds(movingTime));
		kvItemData_02.item1 = item02_00;
		final float distance = track.getDistance();
		HashMap<String, String> item02_01 = new HashMap<String, String>();
		item02_01.put("key", mContext.getResources().getString(R.string.view_track_item_distance_short));
		item02_01.put("value", UnitsUtils.formatDistance(mContext, distance,
				false));
		// The distance unit is derived from the same distance value that was just formatted, so
		// the number and its unit stay consistent.
		kvItemData_02.unit2 = UnitsUtils.getDistanceUnits(
				mContext, distance);
		kvItemData_02.item2 = item02_01;
		list.add(kvItemData_02);

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_03 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_03.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_speed);
		final float maxSpeed = track.getMaxSpeed();
		HashMap<String, String> item03_00 = new HashMap<String, String>();
		item03_00.put("key", mContext.getResources().getString(R.string.view_track_item_max_speed_short));
		item03_00.put("value", UnitsUtils.formatSpeed(mContext, maxSpeed,
				false));
		// The speed unit is fetched from the context alone, not from a value, so both speed sides
		// get the same unit.
		kvItemData_03.unit1 = UnitsUtils.getSpeedUnit(mContext);
		kvItemData_03.item1 = item03_00;
		final float avgSpeed = track.getAvgSpeed();
		HashMap<String, String> item03_01 = new HashMap<String, String>();
		item03_01.put("key", mContext.getResources().getString(R.string.view_track_item_avg_speed_short));
		item03_01.put("value", UnitsUtils.formatSpeed(mContext, avgSpeed,
				false));
		kvItemData_03.unit2 = UnitsUtils.getSpeedUnit(mContext);
		kvItemData_03.item2 = item03_01;
		list.add(kvItemData_03);

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_04 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_04.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_elevation_gain_loss);
		final float elevationGain = track.getElevationGain();
		HashMap<String, String> item04_00 = new HashMap<String, String>();
		item04_00.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_gain_short));
		item04_00.put("value", UnitsUtils.formatAltitude(mContext, elevationGain,
				false));
		kvItemData_04.unit1 = UnitsUtils.getAltitudeUnits(
				mContext);
		kvItemData_04.item1 = item04_00;
		final float elevationLoss = track.getElevationLoss();
		HashMap<String, String> item04_01 = new HashMap<String, String>();
		item04_01.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_loss_short));
		item04_01.put("value", UnitsUtils.formatAltitude(mContext, elevationLoss,
				false));
		kvItemData_04.unit2 = UnitsUtils.getAltitudeUnits(mContext);
		kvItemData_04.item2 = item04_01;
		list.add(kvItemData_04);

		DoubleKeyValueViewHolder.KeyValItemData kvItemData_05 = new DoubleKeyValueViewHolder.KeyValItemData();
		kvItemData_05.cardLabel = mContext.getResources().getString(R.string.view_track_item_cardlabel_elevation_min_max);
		float minElevation = track.getMinElevation();
		// Integer.MAX_VALUE acts as the "no minimum recorded" marker. It is shown as 0 here
		// instead of the marker's huge value.
		if (minElevation == Integer.MAX_VALUE)
		{
			minElevation = 0;
		}
		HashMap<String, String> item05_00 = new HashMap<String, String>();
		item05_00.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_min_short));
		item05_00.put("value", UnitsUtils.formatAltitude(mContext, minElevation,
				false));
		kvItemData_05.unit1 = UnitsUtils.getAltitudeUnits(mContext);
		kvItemData_05.item1 = item05_00;
		float maxElevation = track.getMaxElevation();
		// A maximum elevation that is zero or negative is shown as 0 on this card.
		if (maxElevation <= 0)
		{
			maxElevation = 0;
		}
		HashMap<String, String> item05_01 = new HashMap<String, String>();
		item05_01.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_max_short));
		item05_01.put("value", UnitsUtils.formatAltitude(mContext, maxElevation,
				false));
		kvItemData_05.unit2 = UnitsUtils.getAltitudeUnits(mContext);
		kvItemData_05.item2 = item05_01;
		list.add(kvItemData_05);

		// The field is replaced only after the list is complete.
		mDoubleValueList = list;
	}

	/**
	 * Builds the single key/value rows. Start, stop and upload times, speeds, elevations,
	 * waypoints and segments each appear only when their value passes a check, so the row count
	 * varies per track. Duration, moving time, distance and location count always appear, in a
	 * fixed order.
	 */
	private void fillListWithTrackData(final Track track)
	{
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> unitMap = new HashMap<String, String>();

		final int segmentCnt = track.getSegmentCnt();
		final int trackLocationsCnt = track.getTrackLocationsCnt();
		final int waypointCnt;
		waypointCnt = track.getWayPointCnt();

		final long trackingStartedAt = track.getTrackingStartedAt();
		// Timestamps are treated as unset when they are zero or negative, and such rows are left
		// out entirely.
		if (trackingStartedAt > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_startedAt));
			item.put("value", TrackMyTrip.formatDateTime(trackingStartedAt));
			list.add(item);
		}

		final long trackingStoppedAt = track.getTrackingStoppedAt();
		if (trackingStoppedAt > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_stoppedAt));
			item.put("value", TrackMyTrip.formatDateTime(trackingStoppedAt));
			list.add(item);
		}

		final long uploadedAt = track.getUploadedAt();
		if (uploadedAt > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_uploadedAt));
			item.put("value", TrackMyTrip.formatDateTime(uploadedAt));
			list.add(item);
		}

		// always show the duration
		final long duration = track.getDuration();
		HashMap<String, String> itemDur = new HashMap<String, String>();
		itemDur.put("key", mContext.getResources().getString(R.string.view_track_item_duration));
		itemDur.put("value", TrackMyTrip.formatDurationFromMilliseconds(duration));
		list.add(itemDur);

		final long movingTime = track.getMovingTime();
		HashMap<String, String> itemMTime = new HashMap<String, String>();
		itemMTime.put("key", mContext.getResources().getString(R.string.view_track_item_moving));
		itemMTime.put("value", TrackMyTrip.formatDurationFromMilliseconds(movingTime));
		list.add(itemMTime);

		// always show the distance
		final float distance = track.getDistance();
		HashMap<String, String> itemDist = new HashMap<String, String>();
		itemDist.put("key", mContext.getResources().getString(R.string.view_track_item_distance));
		itemDist.put("value", UnitsUtils.formatDistance(mContext, distance,
				false));
		// The unit is keyed by the same localized label used as the row's "key". This lets
		// onBindViewHolder find the unit from the row alone.
		unitMap.put(mContext.getResources().getString(R.string.view_track_item_distance),
				UnitsUtils.getDistanceUnits(mContext, distance));
		list.add(itemDist);

		final float maxSpeed = track.getMaxSpeed();
		// Speeds are listed only when positive. A track that never moved has no speed rows and no
		// speed units.
		if (maxSpeed > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_max_speed));
			item.put("value", UnitsUtils.formatSpeed(mContext, maxSpeed, false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_max_speed),
					UnitsUtils.getSpeedUnit(mContext));
			list.add(item);
		}

		final float avgSpeed = track.getAvgSpeed();
		if (avgSpeed > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_avg_speed));
			item.put("value", UnitsUtils.formatSpeed(mContext, avgSpeed,
					false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_avg_speed),
					UnitsUtils.getSpeedUnit(mContext));
			list.add(item);
		}

		final float elevationGain = track.getElevationGain();
		if (elevationGain > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_gain));
			item.put("value", UnitsUtils.formatAltitude(mContext, elevationGain,
					false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_elevation_gain),
					UnitsUtils.getAltitudeUnits(mContext));
			list.add(item);
		}

		final float elevationLoss = track.getElevationLoss();
		// This check is != 0 rather than > 0, so a negative loss value is still listed.
		if (elevationLoss != 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_loss));
			item.put("value", UnitsUtils.formatAltitude(mContext, elevationLoss,
					false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_elevation_loss),
					UnitsUtils.getAltitudeUnits(mContext));
			list.add(item);
		}

		final float minElevation = track.getMinElevation();
		// Any value below the Integer.MAX_VALUE marker counts as a recorded minimum. A minimum of
		// 0 is therefore listed, unlike a maximum of 0 on the next check.
		if (minElevation < Integer.MAX_VALUE)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_min));
			item.put("value", UnitsUtils.formatAltitude(mContext, minElevation,
					false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_elevation_min),
					UnitsUtils.getAltitudeUnits(mContext));
			list.add(item);
		}

		final float maxElevation = track.getMaxElevation();
		if (maxElevation > 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", mContext.getResources().getString(R.string.view_track_item_elevation_max));
			item.put("value", UnitsUtils.formatAltitude(mContext, maxElevation,
					false));
			unitMap.put(mContext.getResources().getString(R.string.view_track_item_elevation_max),
					UnitsUtils.getAltitudeUnits(mContext));
			list.add(item);
		}

		if (waypointCnt > 0)
		{
			HashMap<String, String> itemWpCnt = new HashMap<String, String>();
			itemWpCnt.put("key", mContext.getString(R.string.view_track_item_waypoints));
			itemWpCnt.put("value", Integer.toString(waypointCnt));
			list.add(itemWpCnt);
		}

		// The segment count is listed only when it is greater than 1. One segment or none adds no
		// row.
		if (segmentCnt > 1)
		{
			HashMap<String, String> itemSegCnt = new HashMap<String, String>();
			itemSegCnt.put("key", mContext.getString(R.string.view_track_item_segments));
			itemSegCnt.put("value", Integer.toString(segmentCnt));
			list.add(itemSegCnt);
		}

		// The location count is always the final row, even when it is 0.
		HashMap<String, String> itemLocCnt = new HashMap<String, String>();
		itemLocCnt.put("key", mContext.getString(R.string.view_track_item_locations));
		itemLocCnt.put("value", Integer.toString(trackLocationsCnt));
		list.add(itemLocCnt);

		// Both fields are set together, so the unit lookups match the rows built in the same call.
		mUnitMap = unitMap;
		mValueList = list;
	}

	@Override
	public int getItemCount()
	{
		// Rebuilds the layout on each call. With a track and ads enabled, the map becomes 0
		// description, 1 activity, 2 banner, then 3 through 8 for the six paired cards, giving a
		// count of 9 and an offset of 3. Without ads, the paired cards sit at 2 through 7 and the
		// offset is 2.
		int totalItemCount = 0;
		mPositionMap = new HashMap<Integer, Integer>();
		if (mTrack != null)
		{
			mPositionMap.put(0, TYPE_DESCRIPTION);
			totalItemCount++;
			// The offset is set after each leading card, so it always equals the number of cards
			// placed before the paired ones.
			mKeyValOffset = 1;

			mPositionMap.put(1, TYPE_ACTIVITY);
			totalItemCount++;
			mKeyValOffset = 2;
		}

		// display admob banner in the stats view if enabled
		if (AdControl.showAdsInTrackDetails(mContext))
		{
			mPositionMap.put(totalItemCount, TYPE_ADMOB_BANNERAD);
			totalItemCount++;
			// The banner moves the paired cards down by one, so the offset becomes the total count
			// so far.
			mKeyValOffset = totalItemCount;
		}

		// Adds one paired-card position per entry in mDoubleValueList. This always contributes
		// six, because the constructor builds six cards.
		for (int i = 0; i < mDoubleValueList.size(); i++)
		{
			mPositionMap.put(totalItemCount, TYPE_DOUBLE_KEY_VALUE);
			totalItemCount++;
		}

		return totalItemCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The map returns an Integer that is unboxed here. A position missing from the map, such
		// as one queried before getItemCount ran, throws NullPointerException.
		return mPositionMap.get(position);
	}

	@Override
	public void onBindViewHolder(AbstractViewHolder holder, int position)
	{
		Object cardData = null;

		if (holder.viewType == TYPE_KEY_VALUE)
		{
			// Row index = adapter position minus the leading-card offset. The unit is looked up by
			// the row's label and is null for rows without one, such as dates, durations and
			// counts.
			HashMap<String, String> item = mValueList.get(position -
					mKeyValOffset);
			KeyValueViewHolder.KeyValItemData data = new KeyValueViewHolder.KeyValItemData();
			data.item = mValueList.get(position - mKeyValOffset);
			data.unit = mUnitMap.get(item.get("key"));
			holder.bindItem(data);
			return;
		}

		if (holder.viewType == TYPE_DOUBLE_KEY_VALUE)
		{
			// Same offset rule as above. For example, position 5 with offset 3 selects index 2,
			// the moving-time/distance card. cardData is bound at the end of the method.
			DoubleKeyValueViewHolder.KeyValItemData data = mDoubleValueList.get(position -
					mKeyValOffset);
			cardData = data;
		}

		if (holder.viewType == TYPE_DESCRIPTION)
		{
			DescriptionViewHolder.DescriptionItemData data = new DescriptionViewHolder.DescriptionItemData();
			String description = mTrack.getDescription();
			// A null or empty description is replaced by a warning text, and descriptionMaintained
			// tells the holder which case applies.
			if (description == null || description.equals(""))
			{
				data.descriptionMaintained = false;
				description = mContext.getResources().getString(R.string.details_description_warning);
			} else
			{
				data.descriptionMaintained = true;
			}
			data.description = description;
			cardData = data;
			holder.bindItem(cardData);
			return;
		}

		if (holder.viewType == TYPE_ACTIVITY)
		{
			ActivityViewHolder.ActivityItemData data = new ActivityViewHolder.ActivityItemData();
			String[] activities = mContext.getResources().getStringArray(R.array.array_track_activities);
			String activity;
			// Activity code 0 shows a warning text. Any other code indexes the activity string
			// array directly, so the code must be within that array's bounds. For example, code 3
			// shows activities[3]. The raw code is passed along as well.
			if (mTrack.getActivity() != 0)
			{
				activity = activities[mTrack.getActivity()];
			} else
			{
				activity = mContext.getResources().getString(R.string.details_activity_warning);
			}
			data.activity = activity;
			data.activityCode = mTrack.getActivity();
			cardData = data;
		}

		// The banner card is bound with null data. Types other than paired and activity cards stop
		// here; description and single-row cards have already returned above.
		if (holder.viewType == TYPE_ADMOB_BANNERAD)
		{
			cardData = null;
		} else if (holder.viewType != TYPE_DOUBLE_KEY_VALUE && holder.viewType != TYPE_ACTIVITY)
		{
			// unknown view types are not bound
			return;
		}

		holder.bindItem(cardData);
	}

	@Override
	public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		AbstractViewHolder vh = null;
		View row = null;
		Context context = parent.getContext();

		switch (viewType)
		{
			case TYPE_KEY_VALUE:
				// The layout is inflated with attachToRoot false, because the list attaches the
				// row to the parent itself. Each holder receives its view type so onBindViewHolder
				// can branch on holder.viewType.
				row = LayoutInflater.from(context).inflate(R.layout.stats_key_value_card, parent, false
				);
				vh = new KeyValueViewHolder(row, TYPE_KEY_VALUE);
				break;
			case TYPE_DOUBLE_KEY_VALUE:
				row = LayoutInflater.from(context).inflate(R.layout.stats_double_key_val_card, parent, false
				);
				vh = new DoubleKeyValueViewHolder(row, TYPE_DOUBLE_KEY_VALUE);
				break;
			case TYPE_DESCRIPTION:
				row = LayoutInflater.from(context).inflate(R.layout.stats_description_card, parent, false);
				vh = new DescriptionViewHolder(row, TYPE_DESCRIPTION);
				break;
			case TYPE_ACTIVITY:
				row = LayoutInflater.from(context).inflate(R.layout.stats_activity_card, parent, false);
				vh = new ActivityViewHolder(row, TYPE_ACTIVITY);
				break;
			case TYPE_ADMOB_BANNERAD:
				row = LayoutInflater.from(context)
						.inflate(R.layout.stats_admobbanner_card, parent, false);
				vh = new AdmobBannerViewHolder(row, TYPE_ADMOB_BANNERAD);
				break;
			// An unrecognized view type falls through here and the method returns null.
			default:
				break;
		}
		return vh;
	}
}
