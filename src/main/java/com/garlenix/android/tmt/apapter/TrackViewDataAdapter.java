/*
 * Shows a list of Track objects as cards in a RecyclerView and keeps a per-track selection map for
 * action mode. Row and checkbox clicks on each ViewHolder go to IViewHolderClicks. Select-all and
 * clear go through IActionModeCallbacks: they update the map, tell the IListView, then rebind all
 * rows. Selection is keyed by track id, and the constructor and setItems give every track in
 * mTracks an entry, because onBindViewHolder and getSelectedListItems unbox that entry directly.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.IActionModeCallbacks;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.TrackActivityConverter;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackViewDataAdapter extends RecyclerView.Adapter <TrackViewDataAdapter.ViewHolder> implements IActionModeCallbacks {
    /**
     * Rows in display order. getItemCount and onBindViewHolder accept null here, but the
     * constructor and the selection methods iterate it directly.
     */
    private List<Track> mTracks;
    private IListView mListView;
    /**
     * Handed to each ViewHolder in onCreateViewHolder, so replacing it later reaches only holders
     * created after the change.
     */
    public IViewHolderClicks mListenerCallback;
    /**
     * Adapter position of the most recent long-pressed row, written by the long-click listener set
     * in onBindViewHolder.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Receives the two kinds of row interaction that ViewHolder.onClick tells apart: a click on
     * the card and a click on its checkbox.
     */
    public interface IViewHolderClicks {
        public void onTrackClick(Track track);
        public void onSelected(CheckBox checkBox, Track track);
    }

    private Context mContext;

    /**
     * Selection flag per track id, rebuilt by setItems so that it holds exactly the ids of the
     * current list.
     */
    private Map<Long, Boolean> mSelected;

    /**
     * Caches the row's child views and forwards clicks together with the Track last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView statusColorView;
        public TextView title;
        public TextView distanceTxt;
        public TextView description;
        public TextView distance;
        public TextView durationTxt;
        public TextView createdAtDate;
        public TextView duration;
        public ImageView pinIcon;
        public TextView poiCnt;
        public CheckBox checkBox;
        public ImageView activityIcon;

        /**
         * Set on every bind, so click callbacks always report the track the row currently shows.
         */
        public Track track;
        public IViewHolderClicks mListenerCallback;

        public ViewHolder(View v, IViewHolderClicks listener) {
            super(v);
            mListenerCallback = listener;
            checkBox = (CheckBox) v.findViewById(R.id.checkBoxTrack);
            statusColorView = (TextView) v.findViewById(R.id.view_status_track);
            title = (TextView) v.findViewById(R.id.view_track_item_title);
            description = (TextView) v.findViewById(R.id.view_track_item_description);
            distanceTxt = (TextView) v.findViewById(R.id.view_track_item_distance_txt);
            distance = (TextView) v.findViewById(R.id.view_track_item_distance);
            durationTxt = (TextView) v.findViewById(R.id.view_track_item_duration_txt);
            duration = (TextView) v.findViewById(R.id.view_track_item_duration);
            createdAtDate = (TextView) v.findViewById(R.id.view_track_item_create_date);
            durationTxt= (TextView) v.findViewById(R.id.view_track_item_duration_txt);
            pinIcon = (ImageView) v.findViewById(R.id.view_track_pin_icon);
            poiCnt = (TextView) v.findViewById(R.id.view_track_item_poi);
            activityIcon = (ImageView) v.findViewById(R.id.view_track_activity_icon);

            // The checkbox and the whole card share this listener, and onClick tells them apart by
            // the clicked view's type.
            checkBox.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                // Flips the view's selected flag, which is separate from the checked state that a
                // CheckBox toggles on its own when clicked.
                checkBox.setSelected(!checkBox.isSelected());
                mListenerCallback.onSelected(checkBox, track);
            }
            else
                mListenerCallback.onTrackClick(track);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_track_row, null);
        // The holder keeps the adapter's callback as it is at this moment.
        ViewHolder vh = new ViewHolder(v, mListenerCallback);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (mTracks != null && i < mTracks.size()) {
            Track track = mTracks.get(i);
            viewHolder.title.setText(track.getTitle());

            // A new TrackerStateManager is built on every bind to read the current track id and
            // whether the tracker is active.
            TrackerStateManager stateManager = new TrackerStateManager(mContext);
            long currentId = stateManager.getCurrentTrackId();
            long id = track.getId();
            int trackStatus = track.getStatus();

            // Only the row whose id equals the current track id gets a status label. An active
            // tracker takes precedence over the status check.
            if (id == currentId) {
                // It is current track
                if (stateManager.isTrackerActive()) {
                    viewHolder.statusColorView.setText(mContext.getResources().getString(R.string.tracklistview_tracking_active));
                    viewHolder.statusColorView.setTextColor(Color.parseColor("#008b00"));    // dark green
                } else if (trackStatus == 1003) {
                    // tracking paused
                    viewHolder.statusColorView.setText(mContext.getResources().getString(R.string.tracklistview_tracking_paused));
                    viewHolder.statusColorView.setTextColor(Color.parseColor("#b70000")); // dark red
                }
                viewHolder.statusColorView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusColorView.setVisibility(View.GONE);
            }

            viewHolder.title.setText(track.getTitle());
            String desc = track.getDescription();
            // A null or empty description hides the view, so a recycled row never shows the
            // previous track's text.
            if (desc != null && !desc.equals("")) {
                viewHolder.description.setText(track.getDescription());
                viewHolder.description.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.description.setVisibility(View.GONE);
            }
            float fdistance = track.getDistance();
            String value = UnitsUtils.formatDistance(mContext, fdistance, true);
            // The label resource gets a trailing colon here rather than in the string itself.
            viewHolder.distanceTxt.setText(mContext.getResources().getString(R.string.view_track_item_distance) + ":");
            viewHolder.distance.setText(value);
            long duration = track.getDuration();
            String formatDuration = TrackMyTrip.formatDurationFromMilliseconds(duration);
            viewHolder.durationTxt.setText(mContext.getResources().getString(R.string.view_track_item_duration) + ":");
            viewHolder.duration.setText(formatDuration);
            String formatDate = TrackMyTrip.formatDate(track.getCreatedAt());
            viewHolder.createdAtDate.setText(formatDate);

            int activity = track.getActivity();
            // An activity value of 0 hides the icon, and any other value is mapped to a 24dp
            // drawable.
            if (activity != 0) {
                int imgRes = TrackActivityConverter.getDrawable24DP(activity);
                viewHolder.activityIcon.setImageResource(imgRes);
                viewHolder.activityIcon.setVisibility(View.VISIBLE);
            }
            else
                viewHolder.activityIcon.setVisibility(View.GONE);

            int poiCount = track.getWayPointCnt();
            if (poiCount > 0) {
                // if there is a waypoint on the track then just write out the number
                viewHolder.pinIcon.setVisibility(View.VISIBLE);
                viewHolder.poiCnt.setVisibility(View.VISIBLE);
                viewHolder.poiCnt.setText(String.valueOf(poiCount));
            } else {
                // otherwise, hide the pin icon and poi count
                viewHolder.pinIcon.setVisibility(View.GONE);
                viewHolder.poiCnt.setVisibility(View.GONE);
            }
            viewHolder.track = track;
            viewHolder.checkBox.setTag(this);
            // Unboxes the map entry; both the selected flag and the checked state are set so that
            // a recycled row drops the previous track's selection.
            if (mSelected.get(track.getId())) {
                viewHolder.checkBox.setSelected(true);
                viewHolder.checkBox.setChecked(true);
            }
            else {
                viewHolder.checkBox.setSelected(false);
                viewHolder.checkBox.setChecked(false);
            }
            // Returns false, so the long click is not consumed; it only records the holder's
            // current adapter position.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setPosition(viewHolder.getAdapterPosition());
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Drops the listener set in onBindViewHolder before the holder is reused; the next bind
        // attaches a new one.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Every track starts unselected. tracks is iterated here, so it must not be null.
     */
    public TrackViewDataAdapter(Context context, List<Track> tracks, IListView listView, IViewHolderClicks listenerCallback) {
        mTracks = tracks;
        mContext = context;
        mListView = listView;
        mListenerCallback = listenerCallback;
        mSelected = new HashMap<>();
        for (Track track: mTracks) {
            mSelected.put(track.getId(), false);
        }
    }

    @Override
    public void clearSelection() {
        // Marks every current track unselected, tells the list view, then rebinds all rows so the
        // checkboxes match the map.
        for (Track track: mTracks) {
            mSelected.put(track.getId(), false);
        }
        mListView.deselectAll();
        notifyDataSetChanged();
    }

    @Override
    public List<Object> getSelectedListItems() {
        List<Object> list = new ArrayList<>();

        for (Track track: mTracks) {
            // Result order follows mTracks, not the order in which rows were selected.
            boolean sel = mSelected.get(track.getId());
            if (sel)
                list.add(track);
        }
        return list;
    }

    @Override
    public int getItemCount()
    {
        // A null list means no rows.
        if (mTracks != null)
            return mTracks.size();

        return 0;
    }

    @Override
    public void selectAll() {
        for (Track track: mTracks) {
            mSelected.put(track.getId(), true);
        }
        mListView.selectAll();
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<?> items) {
        // Keeps the selection of ids present in both lists, adds new ids as false and drops ids no
        // longer listed. Example: old map {1:true, 2:false} and new tracks with ids 2 and 3 give
        // {2:false, 3:false}.
        mTracks = (List<Track>) items;

        Map<Long, Boolean> tmpSelected = new HashMap<>();
        for (Track track : mTracks) {
            if (mSelected.get(track.getId()) != null)
                tmpSelected.put(track.getId(), mSelected.get(track.getId()));
            else
                tmpSelected.put(track.getId(), false);
        }
        mSelected = tmpSelected;
        notifyDataSetChanged();
    }

    @Override
    public void setSelectedListItem(Object item, boolean isSelected) {
        Track track = (Track) item;
        // Updates only the map, with no rebind or list-view call, so visible rows keep their
        // checkbox state until they are bound again.
        mSelected.put(track.getId(), isSelected);
    }
}
