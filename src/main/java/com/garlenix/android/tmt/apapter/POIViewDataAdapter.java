/*
 * Lists waypoints in a RecyclerView with multi-selection. A selection map keyed by waypoint id is
 * updated by selectAll, clearSelection, setSelectedListItem and setItems, and onBindViewHolder
 * reads it to set each row's checkbox. Each row shows title, optional description, distance from a
 * cached last known location and creation date. Row and checkbox clicks go to IViewHolderClicks,
 * and a long press records the row's adapter position for getPosition.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.IActionModeCallbacks;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POIViewDataAdapter extends RecyclerView.Adapter<POIViewDataAdapter.ViewHolder> implements IActionModeCallbacks {
    /**
     * Filled lazily on the first bind and then reused for every row, so all distances use the same
     * location.
     */
    protected Location mMyLocation = null;
    private List<WayPoint> mPOIs;
    private Context mContext;
    public IViewHolderClicks mListenerCallback;
    private IListView mListView;
    /**
     * Holds one entry per waypoint id; waypoints that share an id share one selection flag.
     */
    private Map<Long, Boolean> mSelected;
    /**
     * The adapter position of the most recently long-pressed row.
     */
    private int position;

    public POIViewDataAdapter(Context context, List<WayPoint> poiRows, IListView listView, IViewHolderClicks onClickListener) {
        this.mPOIs = poiRows;
        this.mContext = context;
        this.mListView = listView;
        this.mListenerCallback = onClickListener;
        mSelected = new HashMap<>();
        // Every id starts unselected, so lookups made while binding and collecting selections find
        // an entry.
        for (WayPoint poi : mPOIs) {
            mSelected.put(poi.getId(), Boolean.FALSE);
        }
    }

    @Override
    public void clearSelection() {
        for (WayPoint poi : mPOIs) {
            mSelected.put(poi.getId(), Boolean.FALSE);
        }
        // The list view is told first, then every row is rebound so the visible checkboxes clear.
        mListView.deselectAll();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPOIs != null ? mPOIs.size() : 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public List<Object> getSelectedListItems() {
        List<Object> selected = new ArrayList<>();
        // Selected waypoints are returned in list order, not in the order they were selected.
        for (WayPoint poi : mPOIs) {
            if (mSelected.get(poi.getId())) {
                selected.add(poi);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        if (mPOIs != null && i < mPOIs.size()) {
            WayPoint poi = mPOIs.get(i);

            // The location is fetched only while none is cached; later binds reuse it.
            if (mMyLocation == null)
                mMyLocation = LastLocationFinder.getInstance(mContext).getLastKnownLocation();

            float distance = poi.calcDistanceTo(mMyLocation);

            String formattedDate;
            formattedDate = TrackMyTrip.formatDate(poi.getCreatedAt());

            viewHolder.poi = poi;

            viewHolder.txtTitle.setText(poi.getTitle());
            String descr = poi.getDescription();
            // An empty description is hidden with GONE, so the row collapses rather than keeping a
            // blank line.
            if (descr != null && !descr.equals("")) {
                viewHolder.description.setText(poi.getDescription());
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            viewHolder.distanceTxt.setText(mContext.getResources().getString(R.string.view_poi_item_distance_list) + " ");
            viewHolder.distance.setText(UnitsUtils.formatDistance(mContext, distance, true));
            viewHolder.createdAtDate.setText(formattedDate);

            viewHolder.checkBox.setTag(this);

            // Both the selected and the checked state are set from the map, so a recycled row
            // shows this waypoint's state and not that of the row it showed before.
            if (mSelected.get(poi.getId())) {
                viewHolder.checkBox.setSelected(true);
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setSelected(false);
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setPosition(viewHolder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling still runs after the position is recorded.
                    return false;
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        View listItem = mInflater.inflate(R.layout.cardview_poi_row, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(listItem, mListenerCallback);

        return viewHolder;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // The long-click listener captured this holder. It is cleared on recycling and set again
        // by the next bind.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void selectAll() {
        for (WayPoint poi : mPOIs) {
            mSelected.put(poi.getId(), Boolean.TRUE);
        }
        mListView.selectAll();
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<?> items) {
        mPOIs = (List<WayPoint>) items;

        // The selection map is rebuilt so that ids still present keep their flag, new ids start
        // false and ids no longer listed are dropped. Example: old {1:true, 2:false} with new
        // items 1 and 3 gives {1:true, 3:false}.
        Map<Long, Boolean> tmpSelected = new HashMap<>();
        for (WayPoint poi : mPOIs) {
            if (mSelected.get(poi.getId()) != null)
                tmpSelected.put(poi.getId(), mSelected.get(poi.getId()));
            else
                tmpSelected.put(poi.getId(), Boolean.FALSE);
        }
        mSelected = tmpSelected;

        notifyDataSetChanged();
    }

    @Override
    public void setSelectedListItem(Object item, boolean value) {
        WayPoint poi = (WayPoint) item;
        // The map changes without notifying, so the checkbox reflects it on the next bind.
        mSelected.put(poi.getId(), value);
    }

    /**
     * Both the checkbox and the whole row route clicks to one handler. The row reports the
     * waypoint click, while the checkbox flips its selected flag and reports a selection.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IViewHolderClicks mListenerCallback;
        WayPoint poi;
        TextView txtTitle;
        TextView description;
        TextView distance;
        TextView distanceTxt;
        TextView createdAtDate;
        CheckBox checkBox;
        ImageView imgIcon;

        public ViewHolder(View itemLayoutView, IViewHolderClicks mListenerCallback) {
            super(itemLayoutView);
            this.mListenerCallback = mListenerCallback;

            checkBox = (CheckBox) itemLayoutView.findViewById(R.id.checkBoxPOI);
            txtTitle = (TextView) itemLayoutView.findViewById(R.id.view_poi_title);
            description = (TextView) itemLayoutView.findViewById(R.id.view_poi_item_description);
            distance = (TextView) itemLayoutView.findViewById(R.id.view_poi_distance);
            distanceTxt = (TextView) itemLayoutView.findViewById(R.id.view_poi_distance_txt);
            createdAtDate = (TextView) itemLayoutView.findViewById(R.id.view_poi_item_create_date);

            checkBox.setOnClickListener(this);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                // The selected flag is flipped by hand here; the checkbox's checked state changes
                // through its own click handling.
                checkBox.setSelected(!checkBox.isSelected());
                mListenerCallback.onSelected(checkBox, poi);
            } else {
                mListenerCallback.onPOIClick(poi);
            }
        }
    }

    public interface IViewHolderClicks {
        void onPOIClick(WayPoint poi);
        void onSelected(CheckBox view, WayPoint poi);
    }


}
