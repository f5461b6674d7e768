// Stand-in for the Google Maps renderer (Play services), which is not on this machine: the delegates behind
// CameraUpdateFactory and BitmapDescriptorFactory, which describe a camera move or an icon and draw nothing.
package com.garlenix.android.tmt.standin.gms;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

final class StandInFactories {
    private StandInFactories() {
    }

    /**
     * What a CameraUpdate asks for (a CameraUpdate of the stand-in wraps one): a new target and/or zoom, a zoom
     * step, or bounds to fit into a width x height map (0: the map's own size) with padding.
     */
    record CameraMove(LatLng target, Float zoom, float zoomBy,
                      LatLngBounds bounds, int width, int height, int padding) {
        static CameraMove to(LatLng target, Float zoom) {
            return new CameraMove(target, zoom, 0, null, 0, 0, 0);
        }

        static CameraMove zoomBy(float step) {
            return new CameraMove(null, null, step, null, 0, 0, 0);
        }

        static CameraMove fit(LatLngBounds bounds, int width, int height, int padding) {
            return new CameraMove(null, null, 0, bounds, width, height, padding);
        }
    }

    /** Installs both factories' delegates. */
    static void install() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) new Delegate(ICameraUpdateFactoryDelegate.class) {
            @Override
            Object answer(String method, Object[] a) {
                return ObjectWrapper.wrap(cameraMove(method, a));
            }
        }.proxy);
        // BitmapDescriptorFactory keeps the first delegate it gets: the icon is a plain description
        BitmapDescriptorFactory.zza((zzi) new Delegate(zzi.class) {
            @Override
            Object answer(String method, Object[] a) {
                return ObjectWrapper.wrap(icon(method, a));
            }
        }.proxy);
    }

    private static CameraMove cameraMove(String method, Object[] a) {
        switch (method) {
            case "newCameraPosition":
                CameraPosition position = (CameraPosition) a[0];
                return CameraMove.to(position.target, position.zoom);
            case "newLatLng": return CameraMove.to((LatLng) a[0], null);
            case "newLatLngZoom": return CameraMove.to((LatLng) a[0], (Float) a[1]);
            case "zoomTo": return CameraMove.to(null, (Float) a[0]);
            case "zoomBy":
            case "zoomByWithFocus": return CameraMove.zoomBy((Float) a[0]);
            case "zoomIn": return CameraMove.zoomBy(1);
            case "zoomOut": return CameraMove.zoomBy(-1);
            case "newLatLngBounds": return CameraMove.fit((LatLngBounds) a[0], 0, 0, (Integer) a[1]);
            case "newLatLngBoundsWithSize":
                return CameraMove.fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
            default: return CameraMove.zoomBy(0); // scrollBy: the stand-in leaves the camera where it is
        }
    }

    /** BitmapDescriptorFactory's methods on its delegate zzi (javap -c of BitmapDescriptorFactory). */
    private static String icon(String method, Object[] a) {
        switch (method) {
            case "zzd": return "defaultMarker";
            case "zze": return "defaultMarker:" + a[0];
            case "zzf": return "asset:" + a[0];
            case "zzg": return "bitmap:" + ((Bitmap) a[0]).getWidth() + "x" + ((Bitmap) a[0]).getHeight();
            case "zzh": return "file:" + a[0];
            case "zzi": return "path:" + a[0];
            case "zzj": return "resource:" + a[0];
            default: return method;
        }
    }
}
