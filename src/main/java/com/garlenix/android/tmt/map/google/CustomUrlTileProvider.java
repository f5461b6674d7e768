/*
 * Turns each tile request into a URL by filling zoom, column and row into a template;
 * UrlTileProvider then fetches the image from that URL.
 */
package com.garlenix.android.tmt.map.google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tiles from a tile server, e.g. OSM's, whose URL template holds {z}, {x} and {y}.
 */
public class CustomUrlTileProvider extends UrlTileProvider {
    private static final String LOGTAG = "CustomUrlTileProvider";

    private final String mUrlTemplate;

    public CustomUrlTileProvider(Context context, int width, int height, String urlTemplate) {
        super(width, height);
        mUrlTemplate = urlTemplate;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Every occurrence of each placeholder is replaced, so the template "…/{z}/{x}/{y}.png"
        // with zoom 3, x 4 and y 2 becomes "…/3/4/2.png".
        String url = mUrlTemplate.replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e(LOGTAG, "Bad tile URL " + url, e);
            // A null URL tells the map that no tile exists there.
            return null;
        }
    }
}
