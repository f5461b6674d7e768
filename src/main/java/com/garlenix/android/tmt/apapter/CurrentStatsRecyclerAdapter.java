/*
 * RecyclerView adapter for current statistics. It forwards every adapter call unchanged to a
 * CurrentStatsVHProvider built once from the constructor's object, so the item count, view types,
 * holder creation and binding are all decided there.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CurrentStatsRecyclerAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private Context mContext;
    private AbstractViewHolder.VHProvider viewHolderDP;

    /**
     * The object must be a Float speed, because the provider unboxes it with a cast; the rows are
     * fixed at construction.
     */
    public CurrentStatsRecyclerAdapter(Context context, Object object) {
        mContext = context;
        viewHolderDP = new CurrentStatsVHProvider(mContext, object);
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
}
