package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;

public class DetailsInfoRecyclerAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private Context mContext;

    private AbstractViewHolder.VHProvider viewHolderDP;

    public DetailsInfoRecyclerAdapter(Context context, Object object) {
        mContext = context;
        // A Track selects TrackDetailsVHProvider, and a WayPoint selects POIDetailsVHProvider. The
        // Track check runs first.
        if(object instanceof Track) {
            viewHolderDP = new TrackDetailsVHProvider(context, (Track)object);
        } else
            if(object instanceof WayPoint) {
            viewHolderDP = new POIDetailsVHProvider(context, (WayPoint)object);
        } else {
            // For any other object, including null, viewHolderDP stays null. The adapter therefore
            // requires a Track or WayPoint before the RecyclerView calls any of the delegating
            // methods below.
            return ;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderDP.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return viewHolderDP.getItemCount();
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder viewHolder, int position) {
        viewHolderDP.onBindViewHolder(viewHolder, position);
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderDP.onCreateViewHolder(parent, viewType);
    }

    /**
     * View holder data provider, which is responsible to provide view data(in this case View Holders).
     */
    public interface VHProvider {
        /**
         * Returns item view type.
         * @param position
         * @return
         */
        int getItemViewType(int position);

        /**
         * Returns the total size of a view item list (view items).
         * @return
         */
        int getItemCount();

        /**
         * Binds a view holder with a view item at a position.
         * @param viewHolder
         * @param position
         */
        void onBindViewHolder(AbstractViewHolder viewHolder, int position);

        /**
         * Returns a requested view holder.
         * @param parent
         * @param viewType view type
         * @return
         */
        AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }
}
