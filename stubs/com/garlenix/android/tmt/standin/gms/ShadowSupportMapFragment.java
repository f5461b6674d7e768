// Stand-in for the Google Maps renderer (Play services), which is not on this machine: a Robolectric shadow of
// SupportMapFragment that shows a blank view and hands getMapAsync's callback a real GoogleMap on a StandInMap.
package com.garlenix.android.tmt.standin.gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    @RealObject
    private SupportMapFragment fragment;
    private GoogleMap map;

    /** The view Play services would render the map in (the real one shows their error message): blank. */
    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.setClickable(true);
        return view;
    }

    /** Like the real one, answers later on the main thread, also when the map is ready already. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = StandInMap.newMap(fragment::getView);
        }
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
