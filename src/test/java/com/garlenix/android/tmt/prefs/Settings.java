package com.garlenix.android.tmt.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.tracks.Trips;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared setup of the settings tests: the settings opened from the drawer, a row tapped as a user taps it. */
final class Settings {
    private Settings() {
    }

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** TMTMainActivity → drawer → settings: the header list. */
    static EditPreferences open(TMTMainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        Host.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPreferences.class.getName(), intent.getComponent().getClassName());
        EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, intent).setup().get();
        Host.idle();
        return settings;
    }

    /** The settings from the drawer, then the header at {@code position}: its screen. */
    static PreferenceFragment screen(TMTMainActivity main, int position) {
        EditPreferences settings = open(main);
        shadowOf(settings.getListView()).performItemClick(position);
        Host.idle();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps the row of {@code key} on the screen. */
    static void tap(PreferenceFragment screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == root.findPreference(key)) {
                root.onItemClick((ListView) screen.getView().findViewById(android.R.id.list), null, i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    /** Picks entry {@code item} of a list setting. */
    static void pick(PreferenceFragment screen, String key, int item) {
        tap(screen, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    /** Types {@code text} into a text setting and presses OK. */
    static void type(PreferenceFragment screen, String key, String text) {
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** A track stored as the tracker service stores a finished recording: {@code fixes} fixes 10 s apart. */
    static long storeTrack(String title, int fixes) {
        return Trips.store(title, 1_600_000_000_000L, 0, fixes);
    }

    /** Idles the main looper for half a second, while AsyncTasks run on their executor. */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            Host.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Host.idle();
    }

    /** Idles the main looper until {@code done} holds, while AsyncTasks run on their executor (at most 5 s). */
    static void await(BooleanSupplier done) {
        Host.await(done);
    }
}
