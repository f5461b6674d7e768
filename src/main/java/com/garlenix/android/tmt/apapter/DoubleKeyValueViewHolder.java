/*
 * Binds a KeyValItemData to a card that shows two label/value/unit triplets side by side with an
 * optional card title. Each side's text is read from a map keyed by ITEM_KEY and ITEM_VALUE.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import java.util.HashMap;

/**
 * Double key/value card view holder
 */
public class DoubleKeyValueViewHolder extends AbstractViewHolder {

    public TextView mCardLabel;

    public TextView mStatsLabelTextView1;
    public TextView mStatsValueTextView1;
    public TextView mStatsUnitTextView1;

    public TextView mStatsLabelTextView2;
    public TextView mStatsValueTextView2;
    public TextView mStatsUnitTextView2;

    public DoubleKeyValueViewHolder(View view, int viewType) {
        super(view, viewType);

        mCardLabel = (TextView) view.findViewById(R.id.card_label);

        // The search starts from each container rather than from the whole view because both
        // panels reuse the same child ids; view.findViewById would return the first match for both
        // sides.
        View statsPanel1 = view.findViewById(R.id.leftKeyValContainer);
        mStatsLabelTextView1 = (TextView) statsPanel1.findViewById(R.id.stats_label);
        mStatsValueTextView1 = (TextView) statsPanel1.findViewById(R.id.stats_value);
        mStatsUnitTextView1 = (TextView) statsPanel1.findViewById(R.id.stats_unit);

        View statsPanel2 = view.findViewById(R.id.rightKeyValContainer);
        mStatsLabelTextView2 = (TextView) statsPanel2.findViewById(R.id.stats_label);
        mStatsValueTextView2 = (TextView) statsPanel2.findViewById(R.id.stats_value);
        mStatsUnitTextView2 = (TextView) statsPanel2.findViewById(R.id.stats_unit);
    }

    @Override
    public void bindItem(Object item) {
        if (item != null) {
            KeyValItemData data = (KeyValItemData)item;

            String cardLabel = data.cardLabel;
            // The title is set only when both the data and the layout provide one; otherwise the
            // view keeps the text it already had.
            if(cardLabel != null && mCardLabel != null) {
                mCardLabel.setText(cardLabel);
            }

            // item1 and item2 must be non-null, because get is called on them directly; a missing
            // key passes null to setText.
            HashMap<String, String> item1 = data.item1;

            String key1 = item1.get(ITEM_KEY);
            String value1 = item1.get(ITEM_VALUE);

            mStatsLabelTextView1.setText(key1);
            mStatsValueTextView1.setText(value1);

            String unit1 = data.unit1;
            // A null unit clears the field to an empty string, so a recycled holder does not show
            // the previous item's unit.
            if(unit1 != null) {
                mStatsUnitTextView1.setText(unit1);
            } else {
                mStatsUnitTextView1.setText("");
            }

            HashMap<String, String> item2 = data.item2;

            String key2 = item2.get(ITEM_KEY);
            String value2 = item2.get(ITEM_VALUE);

            mStatsLabelTextView2.setText(key2);
            mStatsValueTextView2.setText(value2);

            String unit2 = data.unit2;
            if(unit2 != null) {
                mStatsUnitTextView2.setText(unit2);
            } else {
                mStatsUnitTextView2.setText("");
            }
        }
    }

    /**
     * Double Key/value item data holder.
     */
    public static class KeyValItemData {
        String cardLabel;

        HashMap<String, String> item1;
        String unit1;

        HashMap<String, String> item2;
        String unit2;
    }

    // keys used in Map
    public static final String ITEM_KEY = "key";
    /**
     * ITEM_KEY and ITEM_VALUE match the "key" and "value" strings that CurrentStatsVHProvider uses
     * to fill its rows.
     */
    public static final String ITEM_VALUE ="value";
}
