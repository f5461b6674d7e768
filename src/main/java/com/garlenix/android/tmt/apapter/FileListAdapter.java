/*
 * Lists file explorer Items in a RecyclerView and tracks which of them are selected for action
 * mode. Selection lives in mSelectedPositions, keyed by each item's id rather than its position,
 * and every item starts unselected at construction. selectAll, clearSelection and
 * setSelectedListItem change that state, and onBindViewHolder reads it to tick check boxes. Clicks
 * are caught in each ViewHolder and passed to the IViewHolderClicks callback, which the adapter
 * hands to the holder on every bind.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.IActionModeCallbacks;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.file.explorer.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File list adapter.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> implements IActionModeCallbacks {
    private List<Item> mItems;
    private Context mContext;
    private int mLayoutId;
    private boolean mShowCheckBoxes;
    /**
     * Keyed by Item id. getSelectedListItems and onBindViewHolder unbox the stored value, so each
     * item they touch needs an entry, which initSelectionStatus provides for the initial list.
     */
    private Map<Integer, Boolean> mSelectedPositions = new HashMap<>();

    private IViewHolderClicks mListenerCallback;
    IListView mListView;

    /**
     * Custom view holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileName, fileSize, fileDate;
        ImageView fileIcon, parentFolderIcon;
        CheckBox cb;

        public Item item;
        public IViewHolderClicks mListenerCallback;

        public ViewHolder(View itemView) {
            super(itemView);

            parentFolderIcon = (ImageView) itemView
                    .findViewById(R.id.ParentFolderIcon);
            fileName = (TextView) itemView.findViewById(R.id.TextFileName);
            fileSize = (TextView) itemView.findViewById(R.id.TextFileSize);
            fileDate = (TextView) itemView.findViewById(R.id.TextFileDate);
            fileIcon = (ImageView) itemView.findViewById(R.id.FileIcon);
            cb = (CheckBox) itemView.findViewById(R.id.FileCheckbox);

            cb.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * A check box click flips the box's selected state and reports it through onSelected. Any
         * other click on the row reports the holder's current item through onItemClick.
         */
        @Override
        public void onClick(View v) {
            if(v instanceof CheckBox) {
                cb.setSelected(!cb.isSelected());
                mListenerCallback.onSelected(cb, item);
            } else {
                mListenerCallback.onItemClick(item);
            }
        }
    }

    /**
     * Click events interface.
     */
    public interface IViewHolderClicks {
        public void onItemClick(Item item);
        public void onSelected(CheckBox checkBox, Item item);
    }

    public FileListAdapter(Context context, boolean showCheckBoxes, int layoutXMLid, List<Item> items,
                           IListView listView, IViewHolderClicks listenerCallback) {
        mContext = context;
        mLayoutId = layoutXMLid;
        mItems = items;
        mShowCheckBoxes = showCheckBoxes;
        mListenerCallback = listenerCallback;
        mListView = listView;
        initSelectionStatus();
    }

    /**
     * Initializes selection status.
     */
    private void initSelectionStatus() {
        if(mItems != null) {
            for(int i=0;i<mItems.size();i++) {
                // Every item starts unselected; items with the same id share one entry.
                mSelectedPositions.put(mItems.get(i).getId(), false);
            }
        }
    }

    /**
     * Selects all items.
     */
    @Override
    public void selectAll() {
        // Marks every item, tells the list view, and then notifyDataSetChanged rebinds the rows so
        // each visible check box shows the new state.
        for(Item item : mItems) {
            mSelectedPositions.put(item.getId(), true);
        }
        mListView.selectAll();
        notifyDataSetChanged();
    }

    /**
     * Deselects all items.
     */
    @Override
    public void clearSelection() {
        for(Item item : mItems) {
            mSelectedPositions.put(item.getId(), false);
        }
        mListView.deselectAll();
        notifyDataSetChanged();
    }

    /**
     * Returns the currently selected items.
     * @return
     */
    @Override
    public List<Object> getSelectedListItems() {
        List<Object> itemList = new ArrayList<>();

        for(Item item : mItems) {
            // Walks mItems in list order, so the result keeps the display order.
            if(mSelectedPositions.get(item.getId())) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    @Override
    public void setItems(List<?> items) {

    }

    /**
     * Sets item selection status.
     * @param listItem
     * @param isChecked
     */
    @Override
    public void setSelectedListItem(Object listItem, boolean isChecked) {
        // Only the stored state changes here; no rebind is requested, so visible rows pick it up
        // on their next bind.
        Item item = (Item) listItem;
        mSelectedPositions.put(item.getId(), isChecked);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(mLayoutId, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = mItems.get(position);

        // The callback and item are reassigned on every bind because holders are recycled; without
        // this, a click would report the row the holder showed before.
        holder.mListenerCallback = mListenerCallback;
        holder.fileName.setText(item.getName());
        holder.fileSize.setText(item.getData());
        holder.fileDate.setText(item.getDate());
        holder.item = item; // needs to be updated.

        // Parent-folder rows show a fixed icon and hide the file icon. Other rows look up a
        // drawable by the name from getImage, so "folder" becomes drawable/folder.
        if (item.getType() == Item.ItemType.PARENT_FOLDER) {
            holder.parentFolderIcon.setVisibility(View.VISIBLE);
            holder.fileIcon.setVisibility(View.GONE);
        } else {
            holder.parentFolderIcon.setVisibility(View.GONE);
            holder.fileIcon.setVisibility(View.VISIBLE);

            String uri = "drawable/" + item.getImage();

            // getIdentifier resolves the "drawable/name" form against this app's package and
            // returns 0 when no such drawable exists.
            int imageResource = mContext.getResources().getIdentifier(uri, null, mContext.getPackageName());
            Drawable image = androidx.core.content.ContextCompat.getDrawable(mContext, imageResource);

            holder.fileIcon.setImageDrawable(image);
        }

        // Check boxes are touched only when they are enabled and present in the layout; both the
        // selected and the checked state then mirror the stored selection.
        if(mShowCheckBoxes && holder.cb != null) {
            holder.cb.setVisibility(View.VISIBLE);
            if (mSelectedPositions.get(item.getId())) {
                holder.cb.setSelected(true);
                holder.cb.setChecked(true);
            } else {
                holder.cb.setSelected(false);
                holder.cb.setChecked(false);
            }
        }
    }

    /**
     * The argument is used as a list position into mItems, not as an Item id.
     */
    public Item getItem(int selectedId) {
        return mItems.get(selectedId);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
