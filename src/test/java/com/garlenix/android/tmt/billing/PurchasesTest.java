/*
 * Checks, under Robolectric, what the user sees on the shopping-cart screen, on the purchase
 * screen and on the tracks banner when billing cannot sell. The recursive helper shows() searches
 * a window's view tree for a visible TextView with an exact text, and the first two tests use it
 * to find the error message on the decor view. The cart test needs a manual layout pass before it
 * can reach the first row's buy button. The banner test starts the whole program through Host, so
 * the tracker service exists before the main activity opens the tracks list from its drawer.
 */
package com.garlenix.android.tmt.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.PurchaseActivity;
import com.garlenix.android.tmt.activity.ShoppingCartActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shopping cart and banners: billing answers "not available" here, ads stay on. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Depth-first search. contentEquals compares characters only, so styling spans do not matter.
     * A matching TextView answers with isShown(), which also requires every ancestor to be
     * visible, so a hidden match counts as not found.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void cartCannotSellAndAdsStayOn() {
        Intent cart = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class);
        ShoppingCartActivity shop = Robolectric.buildActivity(ShoppingCartActivity.class, cart).setup().get();
        Host.idle();
        RecyclerView items = shop.findViewById(R.id.shoppingItemsList);
        // At least one item row is needed, or findViewHolderForAdapterPosition(0) below has
        // nothing to return.
        assertTrue(items.getAdapter().getItemCount() > 0);
        // A RecyclerView creates row views only during layout, so it is measured with an
        // unspecified spec and laid out in a 1000 by 2000 box; without this the view holder for
        // position 0 would be null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemBuy).performClick();
        Host.idle();
        // The click on buy has to end in the not-available message somewhere in the shop's window.
        assertTrue(shows(shop.getWindow().getDecorView(), shop.getString(R.string.purchasing_not_available)));
        // The failed purchase must leave the ads flag set.
        assertTrue(new TrackerStateManager(shop).getSowAds());
    }

    @Test
    public void purchaseScreenReportsTheServiceUnavailable() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        Host.idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.purchasing_service_not_available)));
    }

    @Test
    public void listScreensShowTheBannerThatLoads() {
        // Host.start creates and binds the tracker service first, then sets up the main activity
        // and idles the looper.
        TMTMainActivity main = Host.start().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_tracks, 0);
        Host.idle();
        LinearLayout banner = main.findViewById(R.id.tracksViewBannerAdLayout);
        // The banner layout's first child must be the ad view, and the layout itself must be
        // visible.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
