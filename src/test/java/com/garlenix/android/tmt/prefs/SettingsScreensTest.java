/*
 * Robolectric tests of the settings screens themselves: the header list, each screen's toolbar
 * title and default summaries, the Drive connection switch, and the rows and buttons that start
 * other activities or send intents. Screens are opened from the main activity's drawer through the
 * Settings helper. Started activities are read back from Robolectric's recorded intents rather
 * than launched, and WebViewActivity is built directly from such an intent to check its title, URL
 * and JavaScript extras.
 */
package com.garlenix.android.tmt.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.activity.WebViewActivity;
import com.garlenix.android.tmt.drive.ConnectDriveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts its own main activity and reads results back from preferences, summaries or
 * recorded intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * String.valueOf turns a null summary into the text null, so a missing summary fails the
     * comparison instead of throwing.
     */
    private static String summary(PreferenceFragment screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /**
     * Preference screens show their title on the settings activity's own toolbar, so the title is
     * read from there.
     */
    private static String title(PreferenceFragment screen) {
        return ((Toolbar) screen.getActivity().findViewById(R.id.toolbarPrefs)).getTitle().toString();
    }

    /** The header list, and each screen with its title, preferences and summaries. */
    @Test
    public void opensTheHeadersAndEachScreen() {
        TMTMainActivity main = Host.start().get();
        EditPreferences settings = Settings.open(main);
        // Header items are PreferenceActivity.Header, and their titles are resolved against the
        // settings' resources. Three headers are expected here; SettingEffectsTest opens a fourth
        // at position 3 only in a debuggable build.
        ListAdapter headers = settings.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < headers.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) headers.getItem(i)).getTitle(settings.getResources()).toString());
        }
        assertEquals(List.of("General", "Track optimization", "About"), titles);

        PreferenceFragment general = Settings.screen(main, 0);
        assertEquals("General", title(general));
        // With fresh preferences, the defaults are metric units, degrees-minutes-seconds
        // coordinates, width 8 and no Drive account.
        assertEquals("Metric (km, km/h)", summary(general, "pref_general_units"));
        assertEquals("Degrees, minutes, seconds", summary(general, "pref_general_geocoordformat"));
        assertEquals("8 pixels", summary(general, "pref_track_width"));
        assertEquals("Not connected", summary(general, "pref_general_connect_to_drive"));
        // The tile cache summary ends with its path and its current size. Only the end is compared
        // because the start of the path depends on the test environment.
        assertTrue(summary(general, "pref_general_osm_map_tile_disk_cache_path").endsWith("/cache/tiles\n(0.0 MBytes)"));

        PreferenceFragment optimization = Settings.screen(main, 1);
        assertEquals("Track optimization", title(optimization));
        assertEquals("Points closer than 2 m to the simplified path are dropped", summary(optimization, "pref_track_opt_tolerance"));
        assertEquals("Points reached faster than 300 km/h are dropped", summary(optimization, "pref_track_opt_max_speed"));

        PreferenceFragment about = Settings.screen(main, 2);
        assertEquals("About", title(about));
        // The about screen holds exactly the three link rows that
        // linksOpenWebPagesAndButtonsSendIntents taps.
        assertEquals(3, about.getPreferenceScreen().getPreferenceCount());
    }

    /** Connect to Drive: off forgets the account, on starts the connection screen for its result. */
    @Test
    public void connectToDriveSwitch() {
        // The connection and account are stored before the screen opens, so the summary names the
        // account.
        TrackerStateManager state = new TrackerStateManager(Settings.ctx());
        state.setConnectedToDrive(true);
        state.setDriveAccount("walker@example.com");
        PreferenceFragment general = Settings.screen(Host.start().get(), 0);
        assertEquals("Connected as walker@example.com", summary(general, "pref_general_connect_to_drive"));

        // The first tap switches Drive off, which clears both the summary and the stored account
        // to empty.
        Settings.tap(general, "pref_general_connect_to_drive");
        assertEquals("Not connected", summary(general, "pref_general_connect_to_drive"));
        assertEquals("", state.getDriveAccount());

        // The second tap switches it on by starting ConnectDriveActivity for a result with request
        // code 100, not by connecting in place.
        Settings.tap(general, "pref_general_connect_to_drive");
        ShadowActivity settings = shadowOf(general.getActivity());
        ShadowActivity.IntentForResult connect = settings.getNextStartedActivityForResult();
        assertEquals(ConnectDriveActivity.class.getName(), connect.intent.getComponent().getClassName());
        assertEquals(100, connect.requestCode);
        // Feeding back RESULT_OK with connect_status 0 runs the settings' result handler. The test
        // passes as long as that handler does not throw.
        settings.receiveResult(connect.intent, Activity.RESULT_OK, new Intent().putExtra("connect_status", 0));
    }

    /** A caller that asks for JavaScript by its own extra gets it on its page. */
    @Test
    public void webPageRunsJavaScriptWhenItsCallerAsks() {
        // The extras use the app's WEBVIEW key prefix, and enableJS set to true is the caller's
        // request for JavaScript.
        Intent page = new Intent(Settings.ctx(), WebViewActivity.class).putExtra("com.garlenix.android.tmtWEBVIEW.title", "Map")
                .putExtra("com.garlenix.android.tmtWEBVIEW.url", "https://example.com/").putExtra("com.garlenix.android.tmtWEBVIEW.enableJS", true);
        WebView web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** The about links and the legal link open their page; rating and feedback send their intents. */
    @Test
    public void linksOpenWebPagesAndButtonsSendIntents() {
        TMTMainActivity main = Host.start().get();
        PreferenceFragment about = Settings.screen(main, 2);
        String[][] links = {
                {"pref_privacy_statement", "Privacy statement", main.getString(R.string.app_privacy_link)},
                {"pref_terms_of_service", "Terms of service", main.getString(R.string.app_tos_link)},
                {"pref_licences", "Licences", main.getString(R.string.app_licences_link)}};
        // After the loop, page holds the last link's intent (the licences page), which is then
        // built into a WebViewActivity.
        Intent page = null;
        for (String[] link : links) {
            Settings.tap(about, link[0]);
            page = shadowOf(about.getActivity()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(link[1], page.getStringExtra("com.garlenix.android.tmtWEBVIEW.title"));
            assertEquals(link[2], page.getStringExtra("com.garlenix.android.tmtWEBVIEW.url"));
        }
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Licences", web.getSupportActionBar().getTitle().toString());
        // The web view's last loaded URL is the licences link, so the activity loads the URL it
        // was given.
        assertEquals(links[2][2], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // the legal link opens its page, also when started from the application context (a new task)
        PreferenceFragment general = Settings.screen(main, 0);
        // The legal row's intent is recorded on the application, not the settings activity, and it
        // carries the same URL as the privacy statement link.
        Settings.tap(general, "pref_about_legal");
        Intent legal = shadowOf(Settings.ctx()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), legal.getComponent().getClassName());
        assertEquals(links[0][2], legal.getStringExtra("com.garlenix.android.tmtWEBVIEW.url"));

        // The first list row is the header view that holds the rating and feedback buttons.
        View buttons = ((ListView) general.getView().findViewById(android.R.id.list)).getChildAt(0);
        buttons.findViewById(R.id.ratingButton).performClick();
        Intent rating = shadowOf(general.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        // Rating opens this package's store page through a market URI.
        assertEquals(Uri.parse("market://details?id=com.garlenix.android.tmt"), rating.getData());
        buttons.findViewById(R.id.feedbackButton).performClick();
        // Feedback sends an intent whose data is the app_contact string resource parsed as a URI.
        assertEquals(Uri.parse(main.getString(R.string.app_contact)), shadowOf(general.getActivity()).getNextStartedActivity().getData());
    }
}
