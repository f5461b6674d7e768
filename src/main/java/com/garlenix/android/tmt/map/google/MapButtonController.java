/*
 * Connects the map's layer, zoom-in and zoom-out buttons to the map wrapper and the stored tracker
 * settings. Each button acts on touch-down, drawing itself at half alpha, and returns to full
 * alpha on any other touch action. The layer button opens a dialog whose radio buttons come from a
 * string array. Each button's id equals its array index, and that id is the map type that gets
 * saved and applied. Overlay checkboxes are built the same way, and only index 0, the traffic
 * overlay, has an effect. A layout or button that is not found simply gets no listener.
 */
package com.garlenix.android.tmt.map.google;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.map.MapWrapper;

public class MapButtonController{

    private static final String LOGTAG = "MapButtonController";

    private Context mContext;
    private LinearLayout mlayerLayout;
    private ImageButton mLayers;

    private MapWrapper mMapWrapper;

    private LinearLayout mZoomButtonsLayout;
    private ImageButton mZoomIn;
    private ImageButton mZoomOut;

    private TrackerStateManager mTrackerStateMgr;


    public MapButtonController(Context context, View view, MapWrapper mapWrapper){
        mContext = context;
        mMapWrapper = mapWrapper;
        // Map type and traffic choices are read from and saved through this manager, so they
        // persist beyond the dialog.
        mTrackerStateMgr = new TrackerStateManager(mContext);

        mlayerLayout = (LinearLayout) view.findViewById(R.id.map_layer_control_button);
        if(mlayerLayout != null) {
            mLayers = (ImageButton) mlayerLayout.findViewById(R.id.action_button_select_layers);
            if (mLayers != null) {
                mLayers.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The action fires on ACTION_DOWN. Every other action, including move, up
                        // and cancel, restores full alpha.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                            showSelectLayerDialog();
                        } else {
                            v.setAlpha(1.0f);
                        }
                        // Returning false leaves the event unconsumed, so the view's normal touch
                        // handling still runs.
                        return false;
                    }
                });
            }
        }

        mZoomButtonsLayout = (LinearLayout) view.findViewById(R.id.map_zoom_control_buttons);
        if(mZoomButtonsLayout != null) {
            mZoomIn = (ImageButton) mZoomButtonsLayout.findViewById(R.id.action_button_zoomin);
            if (mZoomIn != null) {
                mZoomIn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                            zoomIn();
                        } else {
                            v.setAlpha(1.0f);
                        }
                        return false;
                    }
                });
            }

            mZoomOut = (ImageButton) mZoomButtonsLayout.findViewById(R.id.action_button_zoomout);
            if (mZoomOut != null) {
                mZoomOut.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                            zoomOut();
                        } else {
                            v.setAlpha(1.0f);
                        }
                        return false;
                    }
                });
            }

        }

    }

    private void showSelectLayerDialog(){

        // A fresh dialog is built on every press, so the controls always reflect the currently
        // stored settings.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_map_type);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mapCustomizeDialog);

        // The stored value is used directly as a radio button id. It matches a button only when it
        // lies between 0 and mapTypes.length - 1.
        int selectedMapType = mTrackerStateMgr.readMapType();
        String[] mapTypes = mContext.getResources()
                .getStringArray(R.array.array_goole_map_types);

        // Layers radio buttons:
            final RadioGroup group = (RadioGroup) layout.findViewById(R.id.radio_group_maptype);
            group.removeAllViews();
            final RadioButton[] buttons = new RadioButton[mapTypes.length];

            for(int i=0; i < mapTypes.length; i++){
                buttons[i] = new RadioButton(mContext);
                // The id is the array index, so choosing the third entry saves and applies map
                // type 2.
                buttons[i].setId(i);
                group.addView(buttons[i]);
                buttons[i].setText(mapTypes[i]);
            }

            // The stored type is checked before the listener is attached, so the initial selection
            // is not saved again.
            group.check(selectedMapType);
            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton button = (RadioButton) group.findViewById(checkedId);
                    // Only the newly checked button triggers a save and a map update.
                    if (button.isChecked()) {

                        // save map type
                        mTrackerStateMgr.saveMapType(checkedId);

                        if(mMapWrapper != null) {
                            mMapWrapper.setMapType(checkedId);
                        }
                    }
                }
            };
        group.setOnCheckedChangeListener(listener);



        // Overlays:
        String[] mapOverlays = mContext.getResources()
                .getStringArray(R.array.array_goole_map_overlays);
        final LinearLayout overlayLayout = (LinearLayout) layout.findViewById(R.id.map_overlay_selection);
        // Any views already in the overlay container are removed before the checkboxes are added.
        overlayLayout.removeAllViewsInLayout();

        for (int i = 0; i < mapOverlays.length; i++) {
            final CheckBox cb = new CheckBox(mContext);
            cb.setText(mapOverlays[i]);
            // The checkbox id is its index, and only id 0 drives the traffic overlay. Clicks on
            // the other checkboxes change no setting.
            cb.setId(i);

            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cb.getId() == 0) {
                        boolean checked = cb.isChecked();

                        mTrackerStateMgr.setTrafficOverlayEnabled(checked);
                        if (mMapWrapper != null) {
                            mMapWrapper.showTrafficOverlay(checked);
                        }
                    }
                }
            });

            // The initial state comes from the stored flag. setChecked does not trigger the click
            // listener, so nothing is saved here.
            if(cb.getId() == 0) {
                cb.setChecked(mTrackerStateMgr.isTrafficOverlayEnabled());
            }

            overlayLayout.addView(cb);
        }


        Button dialogButtonClose = (Button) layout.findViewById(R.id.dialogButtonClose);
        dialogButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The width is set to match the parent before show so that the dialog spans the screen.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.show();
    }

    /**
     * Zooming does nothing when no map wrapper was supplied.
     */
    private void zoomIn() {
        if(mMapWrapper != null) {
            Log.d(LOGTAG, "Zoom in");
            mMapWrapper.zoomIn();
        }
    }

    private void zoomOut() {
        if(mMapWrapper != null) {
            Log.d(LOGTAG, "Zoom out");
            mMapWrapper.zoomOut();
        }
    }




}
