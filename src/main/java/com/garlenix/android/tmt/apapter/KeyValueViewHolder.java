/*
 * Shows one label, value and optional unit row in a card. The three text views are looked up once
 * when the holder is built, and bindItem fills them from a KeyValItemData: its map gives the label
 * and value, and its unit field gives the unit.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import java.util.HashMap;

public class KeyValueViewHolder extends AbstractViewHolder {
    public TextView mStatsLabelTextView;
    public TextView mStatsValueTextView;
    public TextView mStatsUnitTextView;

    /**
     * Map keys that providers use when they build each row's map. POIDetailsVHProvider also uses
     * the label stored under ITEM_KEY to look up that row's unit.
     */
    public final static String ITEM_KEY = "key";
    public final static String ITEM_VALUE = "value";

    public KeyValueViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        mStatsLabelTextView =  itemView.findViewById(R.id.stats_label);
        mStatsValueTextView =  itemView.findViewById(R.id.stats_value);
        mStatsUnitTextView =  itemView.findViewById(R.id.stats_unit);
    }

    @Override
    public void bindItem(Object itemData) {
        // With a null item nothing is written, so the views keep whatever text an earlier bind
        // left in them.
        if (itemData != null) {
            KeyValueViewHolder.KeyValItemData data = (KeyValueViewHolder.KeyValItemData) itemData;
            HashMap<String, String> item = data.item;
            String key = item.get(ITEM_KEY);
            String value = item.get(ITEM_VALUE);

            mStatsLabelTextView.setText(key);
            mStatsValueTextView.setText(value);

            String unit = data.unit;
            // The unit is reset to an empty string when absent, so a recycled card does not keep
            // the unit of a row it showed before.
            if (unit != null)
                mStatsUnitTextView.setText(unit);
            else
                mStatsUnitTextView.setText("");
        }
    }

    /**
     * Its fields are package-private and are filled directly by providers in this package.
     */
    public static class KeyValItemData {
        HashMap<String,String> item;
        String unit;
    }
}
