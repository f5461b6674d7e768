/*
 * Inflates every layout of the program through its generated view-binding class and fails with the
 * binding's name when one cannot be built. Bindings are found by reflection from two hand-kept
 * arrays. Ordinary bindings are called through inflate(inflater, parent, false), so the parent
 * only supplies layout parameters. Bindings of <merge> layouts have a two-argument inflate that
 * adds their views to the parent it is given. Every call runs with the inflater of one
 * AppCompatActivity, and invoke() turns any exception thrown inside a binding into an assertion
 * error that names the binding.
 */
package com.garlenix.android.tmt.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Each layout inflates through its binding class, which throws when a view it binds is missing. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingsTest {
    /**
     * A binding that is missing from this array or from MERGE_BINDINGS is never inflated, so a new
     * layout has to be added by hand.
     */
    private static final Class<?>[] BINDINGS = {
            ActivityDetailsBinding.class, ActivityFilechooserBinding.class, ActivityMapsBinding.class,
            ActivityNotificationsBinding.class, ActivityPhotodisplayBinding.class,
            ActivityPurchaseBinding.class, ActivityRttTracksBinding.class, ActivityRttsharingBinding.class,
            ActivityShoppingCartBinding.class, ActivityTmtmainBinding.class, ActivityWebViewBinding.class,
            AppBarTmtmainBinding.class, CardPurchaseitemBinding.class, CardviewFileRowBinding.class,
            CardviewPoiRowBinding.class, CardviewRttTrackRowBinding.class, CardviewTrackRowBinding.class,
            ContentNotificationsBinding.class, ContentRttTracksBinding.class, ContentRttsharingBinding.class,
            ContentShoppingCartBinding.class, ContentTmtmainBinding.class, ContentWebViewBinding.class,
            DeleteContentCheckboxBinding.class, DialogColorPickerBinding.class, DialogConsentBinding.class,
            DialogEditdetailsinfoBinding.class, DialogMapTypeBinding.class, DialogMessageBinding.class,
            DialogOptimizationBinding.class, DialogPoiExportImportBinding.class,
            DialogRemoveAdsBinding.class, DialogShareBitmapBinding.class, DialogShareTrackBinding.class,
            DialogShareTrackFileBinding.class, DialogSharingTimePickerBinding.class,
            DialogTrackBinding.class, DialogTrackExportImportBinding.class, DialogWaypointBinding.class,
            FragmentChartBinding.class, FragmentDetailinfoBinding.class, FragmentMainLayoutBinding.class,
            FragmentMapBinding.class, FragmentPoisBinding.class, FragmentRtttrackBinding.class,
            FragmentRtttrackListBinding.class, FragmentTrackerBinding.class, FragmentTracksBinding.class,
            ImageInfoWindowBinding.class, MapLayerButtonBinding.class, MapZoomButtonsBinding.class,
            NavHeaderBinding.class, NavItemCounterBinding.class, NavItemStatusBinding.class,
            NavViewBinding.class, PrefsAdsBinding.class, PrefsButtonsBinding.class,
            RttDeletedataCheckboxBinding.class, SlidingStatsBasicBinding.class,
            SlidingStatsBasicTrackingBinding.class, SlidingStatsExtendedTrackingBinding.class,
            SlidingStatsGeolocationBinding.class, SlidingStatsPanelBinding.class,
            SlidingStatsWaitingGpsBinding.class, SnapshotTrackdetailsBinding.class,
            SpinnerTrackActivityRowBinding.class, StatsActivityCardBinding.class,
            StatsAddressCardBinding.class, StatsAdmobbannerCardBinding.class,
            StatsDescriptionCardBinding.class, StatsDoubleKeyValCardBinding.class,
            StatsGeolocCardBinding.class, StatsKeyValueCardBinding.class,
            StatsKeyValueContainerBinding.class, StatsMapKeyValueContainerMediumBinding.class,
            StatsMapKeyValueContainerSmallBinding.class, StatsMapProgressContainerSmallBinding.class,
            StatsMapSignalIndicatorBinding.class, StatsPoiphotoCardBinding.class, ToolbarBinding.class,
            ToolbarDetailinfoBinding.class, ToolbarSpinnerBinding.class,
            ToolbarSpinnerItemActionbarBinding.class, ToolbarSpinnerItemDropdownBinding.class
    };

    /** Bindings of <merge> layouts: they inflate into a parent and bind it. */
    private static final Class<?>[] MERGE_BINDINGS = {
            CurrentLocationBinding.class, CurrentTrackstatsBinding.class, EditdetailinfoFieldsBinding.class,
            WaypointdialogFieldsBinding.class
    };

    @Test
    public void everyLayoutInflatesThroughItsBinding() throws Exception {
        // setup() drives the activity through its lifecycle, so its inflater inflates with an
        // activity context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Class<?> binding : BINDINGS) {
            // getMethod finds the public static inflate with exactly this signature. If a merge
            // binding is put in this array, the lookup throws NoSuchMethodException instead of
            // inflating.
            Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            // A new FrameLayout for each binding keeps the layouts from piling up in one parent,
            // and false leaves the inflated root unattached.
            assertNotNull(binding.getSimpleName(), invoke(binding, inflate, inflater, new FrameLayout(activity), false));
        }
        for (Class<?> binding : MERGE_BINDINGS) {
            Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
            // A merge layout has no root of its own, so it needs a real parent to inflate into; a
            // new one is passed for each binding.
            assertNotNull(binding.getSimpleName(), invoke(binding, inflate, inflater, new FrameLayout(activity)));
        }
    }

    /**
     * inflate is static, hence the null target. Method.invoke wraps anything thrown inside the
     * binding in InvocationTargetException, so the cause is unwrapped and rethrown under the
     * binding's name, and the report points at the broken layout rather than at reflection.
     */
    private static Object invoke(Class<?> binding, Method inflate, Object... args) throws Exception {
        try {
            return inflate.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new AssertionError(binding.getSimpleName() + ": " + e.getCause(), e.getCause());
        }
    }
}
