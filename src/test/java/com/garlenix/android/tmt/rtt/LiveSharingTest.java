/*
 * Robolectric tests of real-time location sharing, run end to end against a local
 * RttSharingServer. They cover sharing the device location from RTTSharingActivity, switching the
 * location provider during a share, refusing a share when no free sessions remain, and opening
 * received shares from the drawer on MapsActivity's map. setUp gives each test a fresh process, a
 * signed-out FirebaseAuth, the server's base URL in the rtt_server_url preference and both
 * location permissions; tearDown signs out and stops the server. Server data is written and read
 * over plain HTTP with post and get, and waitFor polls because uploads and map drawing happen
 * asynchronously.
 */
package com.garlenix.android.tmt.rtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.MapsActivity;
import com.garlenix.android.tmt.activity.RTTSharingActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.garlenix.android.tmt.standin.rtt.RttSharingServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * mServer is a field, so each test instance gets its own server, started in setUp and stopped in
 * tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSharingTest {
    private final RttSharingServer mServer = new RttSharingServer();
    /**
     * The base URL returned when the server starts; request paths are appended to it as they
     * stand.
     */
    private String mBase;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        // Signing out here means no FirebaseAuth user carries over into the test.
        FirebaseAuth.getInstance().signOut();
        mApp = RuntimeEnvironment.getApplication();
        mBase = mServer.start();
        // commit writes the server URL synchronously, before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("rtt_server_url", mBase).commit();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        mServer.stop();
    }

    /** The sharing screen as the tracker's RTT button opens it from the main screen. */
    private RTTSharingActivity openSharingScreen() {
        TMTMainActivity main = Host.start().get();
        assertTrue(main.findViewById(R.id.action_button_rtt).isShown());
        main.findViewById(R.id.action_button_rtt).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 501 and the share-location action are what the main screen sends. The
        // sharing activity is then built by hand from that intent.
        assertEquals(501, started.requestCode);
        assertEquals("com.garlenix.android.tmt.RTT_ACTION_SHARE_LOCATION", started.intent.getAction());
        return Robolectric.buildActivity(RTTSharingActivity.class, started.intent).setup().get();
    }

    @Test
    public void sharesTheDeviceLocationUntilStopped() throws Exception {
        // A simulated GPS fix at 48.2, 16.37, so the share has a device location to upload.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(48.2, 16.37, System.currentTimeMillis()));
        List<String> seen = new ArrayList<>();
        // Records every stop broadcast sent on the local broadcast manager, so the test can check
        // that exactly one arrives.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, new IntentFilter("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED"));

        RTTSharingActivity sharing = openSharingScreen();
        // A public share with interval item 1 (uploaded as updateInterval 30000 ms); the control
        // button then starts it.
        sharing.findViewById(R.id.rtt_share_public_btn).performClick();
        ((Spinner) sharing.findViewById(R.id.sharing_interval_spinner)).setSelection(1);
        sharing.findViewById(R.id.fab_rtt_ctrl).performClick();
        String uid = new TrackerStateManager(mApp).getUniqueUserId();
        String path = "users/" + uid + "/tokens";
        // The share token appears under the user's tokens on the server, and its shareToken value
        // names the path of its locations.
        waitFor(() -> get(path).size() == 1);
        JsonObject token = get(path).get(0).getAsJsonObject();
        assertEquals(30000, token.get("updateInterval").getAsLong());
        assertFalse(token.get("privateShared").getAsBoolean());
        String locations = "tokens/" + token.get("shareToken").getAsString() + "/locations";
        waitFor(() -> get(locations).size() > 0);
        assertEquals(48.2, get(locations).get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);

        // Pressing the control button again asks for confirmation. OK stops sharing, sends the
        // stop broadcast once, and the server token's status becomes SHARING_FINISHED.
        sharing.findViewById(R.id.fab_rtt_ctrl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(RealTimeSharer.getInstance(mApp).isSharingActive());
        assertEquals(List.of("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED"), seen);
        waitFor(() -> "SHARING_FINISHED".equals(get(path).get(0).getAsJsonObject().get("sharingStatus").getAsString()));
    }

    /** Turning fused locations off during a share switches it to GPS at once, not at the next tick 5 minutes on. */
    @Test
    public void switchesTheSharedLocationsProviderWithTheSetting() throws Exception {
        // as the debug settings' switch stores it
        new TrackerStateManager(mApp).setUseFusedLocations(true);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("pref_fused_locations", true).commit();
        RTTSharingActivity sharing = openSharingScreen();
        ((Spinner) sharing.findViewById(R.id.sharing_interval_spinner)).setSelection(3);
        sharing.findViewById(R.id.fab_rtt_ctrl).performClick();
        String path = "users/" + new TrackerStateManager(mApp).getUniqueUserId() + "/tokens";
        waitFor(() -> get(path).size() == 1);
        String locations = "tokens/" + get(path).get(0).getAsJsonObject().get("shareToken").getAsString() + "/locations";

        // Fused locations are turned off after the share has started, in both places the setting
        // is kept.
        new TrackerStateManager(mApp).setUseFusedLocations(false);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("pref_fused_locations", false).commit();
        LocationManager gps = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Each poll simulates a new GPS fix. A location reaching the server within the wait shows
        // the share now listens to GPS, not only at the next tick of the long interval picked with
        // item 3.
        waitFor(() -> {
            shadowOf(gps).simulateLocation(fix(48.2, 16.37, System.currentTimeMillis()));
            return get(locations).size() > 0;
        });
    }

    @Test
    public void refusesAShareWhenTheFreeSharesAreUsedUp() throws Exception {
        // With no free sessions left, the control button shows the no-free-shares toast and no
        // shared token is stored.
        new TrackerStateManager(mApp).saveRttFreeSessions(0);
        RTTSharingActivity sharing = openSharingScreen();
        sharing.findViewById(R.id.fab_rtt_ctrl).performClick();
        Host.idle();
        assertEquals(mApp.getString(R.string.rtt_no_free_shares), ShadowToast.getTextOfLatestToast());
        assertNull(new TrackerStateManager(mApp).getRttSharedToken());
    }

    @Test
    public void showsAShareOfMyListOnTheMap() throws Exception {
        // Signing in gives the uid under which the tokens posted below count as this user's list.
        String uid = FirebaseAuth.getInstance().signInWithEmail("me@example.com").getUid();
        long createdAt = 1500000000000L;
        for (String id : new String[]{"older", "newer"}) {
            // Two track tokens, with createdAt set after serializing. The older gets 1500000000000
            // and the newer that plus 30 days (2592000000 ms), so the list puts the newer one
            // first.
            JsonObject token = new Gson().toJsonTree(new ShareToken(id, uid, false, ShareToken.SHARED_TYPE.Track, 0, 0)).getAsJsonObject();
            // the newer share was made 30 days after the older one
            token.addProperty("createdAt", createdAt += ("newer".equals(id) ? 30L * 24 * 3600 * 1000 : 0));
            post("tokens", token);
        }
        // Three fixes 0.001 degrees of latitude apart on the newer share, drawn below as one
        // polyline of three points.
        for (int i = 0; i < 3; i++) {
            post("tokens/newer/locations", new ShareLocation(fix(47.0 + i * 0.001, 15.0, 1000L * i)));
        }
        // A POI titled at longitude 15.02, which is later found among the map's markers by that
        // longitude.
        JsonObject poi = new Gson().toJsonTree(new ShareLocation(fix(47.01, 15.02, 5000))).getAsJsonObject();
        poi.addProperty("title", "Lunch");
        post("tokens/newer/pois", poi);

        TMTMainActivity main = Host.start().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_rtt_tracks, 0);
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the condition keeps the list for later use, since the list exists
        // only once the fragment is shown.
        waitFor(() -> (list[0] = main.findViewById(R.id.list)) != null && list[0].getChildCount() == 2);
        assertEquals(mApp.getString(R.string.drawer_rtt_tracks), main.getToolbar().getTitle().toString());
        RecyclerView.ViewHolder first = list[0].findViewHolderForAdapterPosition(0);
        assertEquals("newer", ((TextView) first.itemView.findViewById(R.id.view_track_item_title)).getText().toString());
        // Opening the newer share starts MapsActivity, which is built by hand from the recorded
        // intent.
        first.itemView.performClick();

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits for both the track's polyline and the POI's marker, matching the marker by its
        // exact longitude.
        waitFor(() -> map[0] != null && !StandInMap.of(map[0]).polylines().isEmpty()
                && StandInMap.of(map[0]).markers().stream().anyMatch(m -> m.getPosition().longitude == 15.02));
        assertEquals(3, StandInMap.of(map[0]).polylines().get(0).getPoints().size());
    }

    /** A shared position (one fix) gets its pin on the map also with the blue spot on. */
    @Test
    public void showsASharedPositionWithTheBlueSpotOn() throws Exception {
        // The blue spot is switched on before the main activity starts, so the map opens with it
        // on.
        new TrackerStateManager(mApp).setUseBlueSpotOnMap(true);
        String uid = FirebaseAuth.getInstance().signInWithEmail("me@example.com").getUid();
        // A share of the Location type with a single fix at longitude 15.0.
        post("tokens", new ShareToken("here", uid, false, ShareToken.SHARED_TYPE.Location, 0, 0));
        post("tokens/here/locations", new ShareLocation(fix(47.0, 15.0, 1000L)));
        TMTMainActivity main = Host.start().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_rtt_tracks, 0);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = main.findViewById(R.id.list)) != null && list[0].getChildCount() == 1);
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // A marker at that longitude shows the pin is drawn even with the blue spot on.
        waitFor(() -> map[0] != null && StandInMap.of(map[0]).markers().stream().anyMatch(m -> m.getPosition().longitude == 15.0));
    }

    /**
     * A GPS-provider Location with 8 m accuracy and the given time in milliseconds, used both for
     * simulated device fixes and for posted share locations.
     */
    private static Location fix(double lat, double lon, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(8);
        fix.setTime(time);
        return fix;
    }

    /**
     * Posts body to the server as Gson JSON and asserts 201 Created. Reading the response code is
     * what sends the request and waits for the answer.
     */
    private void post(String path, Object body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(mBase + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        assertEquals(201, conn.getResponseCode());
    }

    /**
     * Reads the JSON array at path. Any failure, such as a path the server does not have yet,
     * yields an empty array, so waitFor can keep polling.
     */
    private JsonArray get(String path) {
        try (InputStream in = new URL(mBase + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /**
     * Polls through Host.await, which idles the main looper until done holds, for at most 5 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        Host.await(done);
    }
}
