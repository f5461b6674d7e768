package com.garlenix.android.tmt.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

/**
 * Track activity spinner adapter.
 */
public class ActivitySpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mLabels;
    private String[] mIcons;

    /**
     * icons is read at the same index as objects, so it must be at least as long; each position's
     * label and icon belong together.
     */
    public ActivitySpinnerAdapter(Context context, int 	textViewResourceId,  String[] objects, String[] icons) {
        super(context, textViewResourceId, objects);

        mIcons = icons;
        mContext = context;
        mLabels = objects;
    }

    /**
     * Creates custom view for the spinner.
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row; convertView is not reused.
        View layout = inflater.inflate(R.layout.spinner_track_activity_row, parent, false);

        // Declaring and Typecasting the textview in the inflated layout
        TextView tvLanguage = (TextView) layout
                .findViewById(R.id.activityLabel);

        tvLanguage.setText((CharSequence) getItem(position));

        // Declaring and Typecasting the imageview in the inflated layout
        ImageView img = (ImageView) layout.findViewById(R.id.activityIcon);

        // Icons are resolved by drawable name, e.g. an entry "walk" gives "@drawable/walk".
        // getIdentifier returns 0 when no drawable has that name.
        String uri = "@drawable/" + mIcons[position];

        // Getting the Id from the Drawable Resource
        int imageResource = mContext.getResources().getIdentifier(uri, null, mContext.getPackageName());

        // Setting image to ImageView
        img.setImageResource(imageResource);

        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The drop-down and the closed spinner show the same icon-and-label row.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
