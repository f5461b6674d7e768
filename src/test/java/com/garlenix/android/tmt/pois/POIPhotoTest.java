/*
 * Robolectric tests of a POI's photo. The first attaches a picture through the gallery pick flow
 * and checks that it is stored as a file in the POI's track photo folder. The second opens a
 * stored photo full screen, zooms in and out, and rotates it both ways. It reads the zoom from the
 * image view's matrix and the rotation from the dimensions of the file on disk.
 */
package com.garlenix.android.tmt.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.PhotoDisplayActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The tall screen keeps the details views laid out so findViewById can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class POIPhotoTest {
    @Test
    public void attachesAPhotoFromTheGallery() throws Exception {
        // The POI is tied to a stored track, and the picked photo is expected in that track's
        // photos folder.
        Track track = Track.store(new Track(Pois.ctx()), Pois.ctx());
        WayPoint hut = Pois.store("Hut", 47.5, 1000, 0, null);
        hut.setTrackId(track.getId());
        hut.update();
        // An 8 x 4 picture in the cache folder stands as what the user picks.
        File picked = Pois.jpeg(new File(Pois.ctx().getCacheDir(), "picked.jpg"), 8, 4);

        DetailsActivity d = Pois.openDetails("Hut");
        Pois.until(() -> d.findViewById(R.id.stats_value_lat) != null);
        shadowOf(d).clickMenuItem(R.id.poidetails_menu_attachment);
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file's URI comes back as the pick result, as a gallery would return it.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Pois.until(() -> d.findViewById(R.id.stats_poi_image) != null);

        File stored = new File(WayPoint.build(hut.getId(), d).getContentPath());
        assertEquals(TrackMyTrip.getTrackPhotosFolder(track.getId()), stored.getParentFile());
        // The stored file must decode to a real width, not only exist.
        assertTrue(size(stored).outWidth > 0);
        assertNotNull(d.findViewById(R.id.stats_poi_image));
    }

    @Test
    public void showsRotatesAndZoomsAPhoto() throws Exception {
        File photo = Pois.jpeg(new File(TrackMyTrip.getImageFolder(Pois.ctx()), "hut.jpg"), 8, 4);
        Pois.store("Hut", 47.5, 1000, 0, photo);
        DetailsActivity d = Pois.openDetails("Hut");
        Pois.until(() -> d.findViewById(R.id.layoutContainer) != null);
        ((View) d.findViewById(R.id.layoutContainer).getParent()).performClick();
        PhotoDisplayActivity p = Robolectric.buildActivity(PhotoDisplayActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        Pois.until(() -> zoomView(p).getDrawable() != null);
        assertEquals(8, zoomView(p).getDrawable().getIntrinsicWidth());

        // The scale right after loading is the fit scale; zoom in multiplies it by 1.5 and zoom
        // out divides it back.
        float fitted = scale(zoomView(p));
        shadowOf(p).clickMenuItem(R.id.zoomIn);
        assertEquals(fitted * 1.5f, scale(zoomView(p)), 1e-3);
        shadowOf(p).clickMenuItem(R.id.zoomOut);
        assertEquals(fitted, scale(zoomView(p)), 1e-3);

        // Rotating rewrites the file, so the 8 x 4 photo becomes 4 x 8 on disk and the displayed
        // drawable follows.
        shadowOf(p).clickMenuItem(R.id.rotateRight);
        Pois.until(() -> size(photo).outWidth == 4 && zoomView(p).getDrawable().getIntrinsicWidth() == 4);
        assertEquals(8, size(photo).outHeight);
        assertEquals(4, zoomView(p).getDrawable().getIntrinsicWidth());
        // Turning left undoes it, back to 8 x 4.
        shadowOf(p).clickMenuItem(R.id.rotateLeft);
        Pois.until(() -> size(photo).outWidth == 8);
        assertEquals(4, size(photo).outHeight);
    }

    /**
     * The zoom view has no lookup here other than its type, so the first one in the window is
     * taken.
     */
    private static TouchImageView zoomView(Activity a) {
        return Pois.find(a.getWindow().getDecorView(), TouchImageView.class);
    }

    /**
     * Reads the horizontal scale from the 3 x 3 image matrix; the zoom tests treat it as the
     * current zoom.
     */
    private static float scale(TouchImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * With inJustDecodeBounds only the header is read, which fills outWidth and outHeight without
     * decoding pixels.
     */
    private static BitmapFactory.Options size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }
}
