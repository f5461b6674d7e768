/*
 * Keeps share-token items in a static list for display and in a static map keyed by token string.
 * Each item's label, status text and date are built once, from a ShareToken, when the item is
 * created. addItem, clearItems and deleteItem always change both collections together, so the list
 * and the map stay in step.
 */
package com.garlenix.android.tmt.apapter;

import android.content.Context;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.rtt.ShareToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RttTracksContent {

    /**
     * An item representing a shared location or track.
     */
    public static class RttTrackItem {
        /**
         * The token string, which is also the key used in ITEM_MAP.
         */
        public final String id;
        public final String content;
        public final String trackingStatus;
        public final String createdAtDate;
        public final ShareToken shareToken;

        public RttTrackItem(ShareToken token) {
            // Uses the application context for string lookups, so that context must already be
            // available before any item is built.
            Context appCtx = TrackMyTrip.getAppContext();
            this.shareToken = token;
            this.id = token.getShareToken();
            // Only "SHARED_LOCATION" gets the location label; every other share type gets the
            // track label.
            this.content = appCtx.getString(token.getShareType().equals("SHARED_LOCATION") ? R.string.rtt_sharing_type_location : R.string.rtt_sharing_type_track);
            // "SHARING_ACTIVE" maps to the active label and "SHARING_PAUSED" to the paused label;
            // any other value, including an unknown one, gets the finished label.
            this.trackingStatus = appCtx.getString(token.getSharingStatus().equals("SHARING_ACTIVE") ? R.string.rtt_sharing_active : (token.getSharingStatus().equals("SHARING_PAUSED") ? R.string.rtt_sharing_paused : R.string.rtt_sharing_finished));
            this.createdAtDate = TrackMyTrip.formatDateTime(token.getCreatedAt());
        }

        @Override
        public String toString() {
            return content;
        }
    }

    /**
     * A list of the shared items.
     */
    public static final List<RttTrackItem> ITEMS = new ArrayList<RttTrackItem>();

    /**
     * A map of the shared items, by ID.
     */
    public static final Map<String, RttTrackItem> ITEM_MAP = new HashMap<String, RttTrackItem>();

    public static void addItem(RttTrackItem item) {
        ITEMS.add(item);
        // If two items share an id, the list keeps both entries but the map holds only the later
        // one.
        ITEM_MAP.put(item.id, item);
    }

    public static void clearItems() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    public static void deleteItem(RttTrackItem rttTrackItem) {
        // ITEMS.remove matches by equals, which RttTrackItem does not override, so the same
        // instance must be passed in; the map entry is removed by id.
        ITEMS.remove(rttTrackItem);
        ITEM_MAP.remove(rttTrackItem.id);
    }
}
