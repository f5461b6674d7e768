/*
 * Tests the chart tab of the track details screen. Each test stores a trip through Trips, opens
 * its details, switches the pager to the chart page without animation and draws the ChartView onto
 * a recording Canvas. It then checks the elevation and speed paths, told apart by paint colour,
 * and the drawn texts. The tests cover chart kind, distance or time axis and zoom; plotting after
 * the map tab's quality dialog is confirmed; and plotting when the loads run only after the tab is
 * shown.
 */
package com.garlenix.android.tmt.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.chart.ChartView;
import com.garlenix.android.tmt.fragment.ChartPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests share no teardown, so each builds its own activities through Host and Trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackChartTabTest {
    /** What the chart draws: the bounds of its elevation and speed lines, and its texts. */
    private static final class Drawn extends Canvas {
        /**
         * Each list gets one entry per non-empty path drawn in that series' colour, so a hidden
         * series counts zero.
         */
        final List<RectF> elevation = new ArrayList<>(), speed = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        /**
         * Without a call to super, nothing is rendered; only the paths are classified. Paths in
         * any other colour, such as axes or grid, are dropped, and empty paths never count as a
         * plotted series.
         */
        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            // With exact set to true, the bounds enclose the path's points, so their width follows
            // the zoom level.
            path.computeBounds(bounds, true);
            if (!path.isEmpty() && paint.getColor() == ContextCompat.getColor(Trips.ctx(), R.color.chart_elevation)) {
                elevation.add(bounds);
            } else if (!path.isEmpty() && paint.getColor() == ContextCompat.getColor(Trips.ctx(), R.color.chart_speed)) {
                speed.add(bounds);
            }
        }

        /**
         * Every label is kept in drawing order, so a test can ask whether a unit or a time label
         * appears anywhere on the chart.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    /**
     * The chart view is the first child of the chart_view_layout group inside the
     * ChartPagerFragment's view.
     */
    private static ChartView chart(DetailsActivity details) {
        return (ChartView) ((ViewGroup) Trips.tab(details, ChartPagerFragment.class).getView()
                .findViewById(R.id.chart_view_layout)).getChildAt(0);
    }

    private static Drawn draw(DetailsActivity details) {
        Drawn drawn = new Drawn();
        chart(details).draw(drawn);
        return drawn;
    }

    private static void showTab(DetailsActivity details, int tab) {
        // without the smooth scroll, which moves only as the pager is drawn
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        // The page change is applied through the main looper, so idling lets the new page's
        // fragment come up before it is drawn.
        Host.idle();
    }

    /**
     * The zoom buttons carry the framework's own ids, so they are looked up by name in the android
     * package.
     */
    private static View zoomButton(DetailsActivity details, String name) {
        return Trips.tab(details, ChartPagerFragment.class).getView().findViewById(R.id.chart_zoom_controls)
                .findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    @Test
    public void plotsElevationSpeedCombinedOverDistanceOrTimeAndZooms() {
        Trips.store("Pass", 1_600_000_000_000L, 0, 40);
        DetailsActivity details = Trips.openDetails(Host.start().get(), 0).get();
        // Index 2 is the page that holds the ChartPagerFragment.
        showTab(details, 2);

        // By default, both series are plotted together, one path each, over distance with a
        // kilometre label.
        Drawn combined = draw(details);
        assertEquals(1, combined.elevation.size());
        assertEquals(1, combined.speed.size());
        assertTrue(combined.texts.contains(details.getString(R.string.distance_kilometer)));

        Trips.menu(details, R.id.show_elevation_chart);
        Drawn elevation = draw(details);
        assertEquals(1, elevation.elevation.size());
        assertTrue(elevation.speed.isEmpty());
        Trips.menu(details, R.id.show_speed_chart);
        Drawn speed = draw(details);
        assertTrue(speed.elevation.isEmpty());
        assertEquals(1, speed.speed.size());

        // over time the x axis runs to the 6:30 of the trip
        Trips.menu(details, R.id.show_chart_mode);
        assertTrue(draw(details).texts.contains("06:30"));
        // The mode item toggles, so a second selection returns the x axis to distance.
        Trips.menu(details, R.id.show_chart_mode);
        assertTrue(draw(details).texts.contains(details.getString(R.string.distance_kilometer)));

        // At the starting zoom, zoomOut is disabled. zoomIn doubles the speed path's width within
        // one pixel, for example 300 to 600, and zoomOut brings it back.
        float width = draw(details).speed.get(0).width();
        assertFalse(zoomButton(details, "zoomOut").isEnabled());
        zoomButton(details, "zoomIn").performClick();
        assertEquals(2 * width, draw(details).speed.get(0).width(), 1);
        assertTrue(zoomButton(details, "zoomOut").isEnabled());
        zoomButton(details, "zoomOut").performClick();
        assertEquals(width, draw(details).speed.get(0).width(), 1);
    }

    @Test
    public void plotsTrackAfterTheMapTabsOptimization() {
        Trips.store("Pass", 1_600_000_000_000L, 0, 40);
        // The controller is kept so the screen can be paused and resumed before the tabs are used.
        ActivityController<DetailsActivity> controller = Trips.openDetails(Host.start().get(), 0);
        // back to the details later: the tabs now take the track the screen holds
        controller.pause().resume();
        DetailsActivity details = controller.get();
        showTab(details, 1);
        Trips.menu(details, R.id.menu_track_quality);
        Trips.menu(details, R.id.menu_track_quality);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work finish before the chart page is shown.
        Host.idle();

        showTab(details, 2);
        Trips.menu(details, R.id.show_elevation_chart);
        assertEquals(1, draw(details).elevation.size());
    }

    @Test
    public void chartShownBeforeTheDetailsLoadedPlotsItsOwnLoad() {
        Trips.store("Pass", 1_600_000_000_000L, 0, 40);
        TMTMainActivity main = Host.start().get();
        ((RecyclerView) Trips.openTrackList(main).getView().findViewById(R.id.tracks_list)).getChildAt(0).performClick();
        // the loads wait until the chart tab is shown
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the details screen comes up with nothing loaded
        // yet.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The intent is the one the list row's click started, so the details screen gets the same
        // extras.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        showTab(details, 2);
        // The queued loads run in order, with an idle after each so their main-thread results
        // arrive. Any load queued while this runs is also picked up, because the loop checks the
        // queue again on every pass.
        while (!loads.isEmpty()) {
            loads.remove(0).run();
            Host.idle();
        }
        // The chart plots the data from its own load even though it was shown before the details
        // had loaded.
        assertEquals(1, draw(details).elevation.size());
    }
}
