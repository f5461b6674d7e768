package com.garlenix.android.tmt.tracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.fragment.DetailsPagerFragment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Trips stored as the tracker service stores them, and the track list reached through the drawer. */
public final class Trips {
    private Trips() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stored track of {@code fixes} fixes 10 s apart, climbing 3 m and moving about 60 m a fix. */
    public static long store(String title, long createdAt, int activity, int fixes) {
        Track t = new Track(ctx());
        t.setTitle(title);
        t.setCreatedAt(createdAt);
        t.setActivity(activity);
        long id = Track.store(t, ctx()).getId();
        Track started = Track.build(id, ctx());
        started.trackingStarted(false);
        started.update();
        for (int i = 0; i < fixes; i++) {
            Location l = new Location("gps");
            l.setLatitude(48.0 + i * 0.0005);
            l.setLongitude(11.0 + i * 0.0003);
            l.setAltitude(500 + 3 * i);
            l.setSpeed(6);
            l.setAccuracy(5);
            l.setTime(createdAt + i * 10_000L);
            Track current = Track.build(id, ctx());
            current.addTrackLocation(new TrackerLocation(l, id));
            current.update();
        }
        Track stopped = Track.build(id, ctx());
        stopped.trackingStopped();
        stopped.update();
        return id;
    }

    /** The main screen, then the drawer's tracks entry as a user picks it. */
    static Fragment openTrackList(TMTMainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.drawer_tracks, 0);
        Host.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list's row {@code row} tapped, and the details screen it starts, its track loaded. */
    static ActivityController<DetailsActivity> openDetails(TMTMainActivity main, int row) {
        RecyclerView list = openTrackList(main).getView().findViewById(R.id.tracks_list);
        list.getChildAt(row).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, details).setup();
        await(() -> controller.get().getTrack() != null && statistics(controller.get()).getChildCount() > 0);
        return controller;
    }

    static RecyclerView statistics(DetailsActivity details) {
        return (RecyclerView) tab(details, DetailsPagerFragment.class).getView();
    }

    /** The details screen's tab of this class, once the pager made it. */
    static <T extends Fragment> T tab(DetailsActivity details, Class<T> type) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The map a screen's SupportMapFragment {@code id} hands over. */
    static GoogleMap map(Fragment host, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        Host.idle();
        return map[0];
    }

    /** An item of the details screen's toolbar menu, as picked by a user. */
    static void menu(DetailsActivity details, int item) {
        Toolbar bar = details.findViewById(R.id.extended_toolbar);
        bar.getMenu().performIdentifierAction(item, 0);
        Host.idle();
    }

    /** The action mode bar the row checkboxes start (null when no mode is shown). */
    static ActionBarContextView modeBar(Activity main) {
        ActionBarContextView bar = main.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar : null;
    }

    /** Picks an item of the action mode's (overflow) menu. */
    static void pick(Activity main, int item) {
        ViewGroup bar = modeBar(main);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(item, 0);
            }
        }
        settle();
    }

    /** Lets the action mode bar's fade in or out end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper until {@code done}, while AsyncTasks run on their executor. */
    static void await(BooleanSupplier done) {
        Host.await(done);
    }
}
