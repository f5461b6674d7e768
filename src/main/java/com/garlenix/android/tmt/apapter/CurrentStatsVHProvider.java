/*
 * Turns a speed value into a list of key/value rows and supplies the holders that show them. The
 * constructor fills mValueList with maps holding "key" and "value" entries, plus mUnitMap from
 * label to unit. getItemCount reads that list, onCreateViewHolder inflates a stats_key_value_card
 * into a KeyValueViewHolder for type 0, and onBindViewHolder joins a row with its unit into a
 * KeyValItemData.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurrentStatsVHProvider implements AbstractViewHolder.VHProvider {
    private static final int TYPE_KEY_VALUE = 0;

    private Context mContext;

    public List<HashMap<String, String>> mValueList;
    public HashMap<String, String> mUnitMap;

    public CurrentStatsVHProvider(Context context, Object object) {
        mContext = context;
        fillListWithData(object);
    }

    /**
     * Builds both collections locally and assigns the fields at the end. The argument is unboxed
     * from Float, so a null or non-Float argument throws.
     */
    private void fillListWithData(Object object) {
        List<HashMap<String, String>> valueList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> unitMap = new HashMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        float speed = (Float)object;
        // Only a positive speed yields a row. For example, 12.5 adds one row labelled label_speed,
        // while 0 or a negative value leaves the list empty and getItemCount returns 0.
        if(speed > 0) {
            map = new HashMap<String, String>();
            map.put("key", mContext.getResources().getString(R.string.label_speed));
            map.put("value", UnitsUtils.formatSpeed(mContext, speed, false));
            unitMap.put(mContext.getResources().getString(R.string.label_speed), UnitsUtils.getSpeedUnit(mContext));
            valueList.add(map);
        }

        mUnitMap = unitMap;
        mValueList = valueList;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_KEY_VALUE;
    }

    @Override
    public int getItemCount() {
        return mValueList == null ? 0 : mValueList.size();
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder viewHolder, int position) {
        if(viewHolder.viewType == TYPE_KEY_VALUE) {
            HashMap<String, String> map = mValueList.get(position);
            KeyValueViewHolder.KeyValItemData data = new KeyValueViewHolder.KeyValItemData();
            data.item = mValueList.get(position);
            // The unit is looked up by the row's label text, which is why mUnitMap is keyed by the
            // same label_speed string as the row's "key" entry.
            data.unit = mUnitMap.get(map.get("key"));
            viewHolder.bindItem(data);
        }
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_KEY_VALUE is inflated; any other viewType returns null.
        AbstractViewHolder holder = null;
        Context context = parent.getContext();
        View itemView = null;

        if(viewType == TYPE_KEY_VALUE) {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.stats_key_value_card, parent, false);
            itemView.setClickable(false);
            holder = new KeyValueViewHolder(itemView, viewType);
        }

        return holder;
    }
}
