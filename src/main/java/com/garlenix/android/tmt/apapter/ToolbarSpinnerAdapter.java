package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter of the spinner shown in the toolbar (e.g. the sort order of a list): the selected
 * item in the toolbar's style, the open list in the drop-down style.
 */
public class ToolbarSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mItems = new ArrayList<String>();

    public ToolbarSpinnerAdapter(Context context) {
        mContext = context;
    }

    public void addItems(String[] items) {
        mItems.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(R.layout.toolbar_spinner_item_actionbar, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(R.layout.toolbar_spinner_item_dropdown, position, convertView, parent);
    }

    /**
     * A recycled view is reused only if it was made from the same layout.
     */
    private View getItemView(int layoutId, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !Integer.valueOf(layoutId).equals(view.getTag())) {
            view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            view.setTag(layoutId);
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(mItems.get(position));
        return view;
    }
}
