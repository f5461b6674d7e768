/*
 * Shows share-token items as cards in a RecyclerView: each row is inflated from the card layout
 * and filled from one RttTrackItem when it is bound. Tapping a row passes the bound item to the
 * fragment's listener. Tapping the delete icon passes the item and the result callback to that
 * same listener, so the listener can report the removal back. The adapter keeps a reference to the
 * list it is given rather than a copy, and getItemCount reads that list's size, so any change to
 * the list must be followed by an adapter notification before it shows on screen.
 */
package com.garlenix.android.tmt.apapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.fragment.RttTracksFragment;

import java.util.List;

public class RttTrackRecyclerViewAdapter extends RecyclerView.Adapter<com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter.ViewHolder> {
    private static final String LOGTAG = "RttTrackRecyclerViewAdapter";
    /**
     * Kept by reference: each bind and getItemCount read this list directly, so an adapter
     * position is an index into it.
     */
    private final List<RttTracksContent.RttTrackItem> mValues;
    private final RttTracksFragment.OnListFragmentInteractionListener mListener;
    private final OnListFragmentInteractionResultCallback mResultCallback;

    public RttTrackRecyclerViewAdapter(List<RttTracksContent.RttTrackItem> items, RttTracksFragment.OnListFragmentInteractionListener listener, OnListFragmentInteractionResultCallback resultCallback) {
        mValues = items;
        mListener = listener;
        mResultCallback = resultCallback;
    }

    @Override
    public com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_rtt_track_row, parent, false);
        return new com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Stored on the holder so the row click listener reports whichever item this holder was
        // bound to most recently.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).id);
        holder.mStatusView.setText(mValues.get(position).trackingStatus);
        // The status text gets one color for "SHARING_ACTIVE", another for "SHARING_PAUSED" and a
        // third for any other value. getSharingStatus must not return null, because equals is
        // called on its result.
        if (mValues.get(position).shareToken.getSharingStatus().equals("SHARING_ACTIVE")) {
            holder.mStatusView.setTextColor(Color.parseColor("#008b00"));
        } else if (mValues.get(position).shareToken.getSharingStatus().equals("SHARING_PAUSED")) {
            holder.mStatusView.setTextColor(Color.parseColor("#FDD835"));
        } else {
            holder.mStatusView.setTextColor(Color.parseColor("#b70000"));
        }
        holder.createdAtDate.setText(mValues.get(position).createdAtDate);
        holder.mContentView.setText(mValues.get(position).content);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This looks the item up by the position captured when the row was bound, whereas
                // the row click uses holder.mItem.
                Log.d(LOGTAG, "Delete rtt sharing token " + mValues.get(position).id);
                // The listener receives the result callback along with the item, so it can call
                // onItemDeleted once the token has been removed.
                mListener.onListFragmentDeleteItem(mValues.get(position), mResultCallback);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Finds each child view by id once, in the constructor, so binding a row only sets text,
     * colors and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mStatusView;
        public final TextView createdAtDate;
        public final TextView mContentView;
        public final ImageView mDeleteBtn;
        public RttTracksContent.RttTrackItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = view.findViewById(R.id.view_track_item_title);
            mStatusView = view.findViewById(R.id.view_status_track);
            createdAtDate = view.findViewById(R.id.view_track_item_create_date);
            mContentView = view.findViewById(R.id.view_track_item_description);
            mDeleteBtn = view.findViewById(R.id.view_track_delete_icon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    /**
     * Implemented by whoever owns the adapter, so it learns which item was reported as deleted.
     */
    public interface OnListFragmentInteractionResultCallback {
        void onItemDeleted(RttTracksContent.RttTrackItem item);
    }
}
