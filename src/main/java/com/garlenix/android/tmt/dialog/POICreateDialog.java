/*
 * Static helpers that build the dialog for creating a waypoint and launch camera or gallery
 * pickers for a photo attachment. createWaypointDialog fills a new WayPoint with a default title
 * and no content, shows an AlertDialog, and on confirm passes it to IWayPointCreator with code
 * 100, or 101 when the camera option is checked. The codes 101 and 102 are also the request codes
 * given to startActivityForResult, so the picker results come back to the caller's
 * onActivityResult under those codes. createImageFile reserves an empty .jpg in the track's photo
 * folder, and its path is what takePicture needs for the camera.
 */
package com.garlenix.android.tmt.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.IWayPointCreator;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class POICreateDialog {
    private static final String LOGTAG = POICreateDialog.class.getSimpleName();

    private static boolean openCamera(Activity callingActivity, File imageFile) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        // 101: take picture from camera
        callingActivity.startActivityForResult(takePictureIntent, 101);
        return true;
    }

    private static boolean openGallery(Activity callingActivity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // 102: take picture from gallery
        callingActivity.startActivityForResult(intent, 102);
        return true;
    }

private static boolean openCamera(Fragment callingFragment, File imageFile) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // A null URI means no capture is started, and the caller receives false.
    Uri uriForFile = TrackMyTrip.getUriForFile(imageFile);
    if( uriForFile != null ){
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        // Grants the camera app read access to the content URI it is handed.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting from the fragment routes the result to the fragment's onActivityResult.
        callingFragment.startActivityForResult(takePictureIntent, 101);
        return true;
    } else {
        return false;
    }
}
    private static boolean openGallery( Fragment callingFragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        callingFragment.startActivityForResult(intent, 102);
        return true;
    }

    /**
     * Returns the absolute path of a newly created empty file, or null when the folder is missing
     * or not writable, when a file with the same name already exists, or when creating it throws.
     * Because the name is built from the current time through FILENAME_FORMATTER, two calls that
     * format to the same time give the same name, and the second returns null.
     */
    public static String createImageFile(Context context, Track track)
     {
         File destDir = TrackMyTrip.getTrackPhotosFolder(track.getId());
         boolean isDirOk=false;

         if(destDir.exists()) {

             if (destDir.canWrite()) {
                 isDirOk=true;
             } else {
                 Log.e(LOGTAG,"Can't write into image directory "+destDir.getAbsolutePath());
             }

         } else {
             Log.e(LOGTAG,"Image directory "+destDir.getAbsolutePath()+ " doesn't exist");
         }

         if(isDirOk) {

             File imageFile = new File(destDir, "image_" +
                     TrackMyTrip.FILENAME_FORMATTER.format(new Date()) + ".jpg");

             // An existing file is not reused; this case falls through to null.
             if (!imageFile.exists()) {

                 try {
                     imageFile.createNewFile();
                     return imageFile.getAbsolutePath();
                 } catch (IOException e) {
                     Log.e(LOGTAG, "Image file [" + imageFile.getAbsolutePath() + "] does not exist and cannot be created");
                 }
             }
         }

         return null;
     }

    /**
     * Inflated without a parent because setView in createWaypointDialog attaches it later. Only
     * the title field is filled in, and the description keeps whatever the layout provides.
     */
    private static LinearLayout createWayPointDialogView(Context context, WayPoint wayPoint) {
         LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView =  (LinearLayout)inflater.inflate(R.layout.dialog_waypoint, null, false);
         EditText title = (EditText) dialogView
                 .findViewById(R.id.waypointdialog_item_title);
         title.setText(wayPoint.getTitle());
         return dialogView;
     }

    public static void createWaypointDialog(Context context,
                                            final IWayPointCreator poiCreatorCallback
                                            ) {

        final WayPoint wayPoint = new WayPoint(context);
        long now = System.currentTimeMillis();
        // For example, the default_POI string followed by a space and now formatted by
        // formatDateTime; the user can edit it in the dialog.
        wayPoint.setTitle(
                context.getResources().getString(R.string.default_POI) + " "
                        + TrackMyTrip.formatDateTime(now));
        wayPoint.setDescription("");
        // 0: no content attached
        wayPoint.setContentType(WayPoint.CONTENT_TYPE_NOCONTENT);

        final LinearLayout dialogView =
                createWayPointDialogView(context, wayPoint);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);

        // Cancel only closes the dialog and never calls the callback, so no waypoint is created.
        builder.setTitle(R.string.headertxt_waypoint_dialog)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string.create,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 100: plain waypoint add
                                int resultCode = 100;
                                RadioGroup rg = (RadioGroup) dialogView
                                        .findViewById(R.id.radiogrp_waypoint_content);
                                // Only the camera radio button changes anything; any other checked
                                // id, including -1 when nothing is checked, keeps code 100 and the
                                // no-content type.
                                switch (rg.getCheckedRadioButtonId()) {
                                case R.id.radioBtn_cameracapture:
                                    // 101: take picture from camera, 1: camera picture content
                                    resultCode = 101;
                                    wayPoint.setContentType(WayPoint.CONTENT_TYPE_PHOTO);
                                    break;
                                }

                                EditText title = (EditText) dialogView
                                        .findViewById(R.id.waypointdialog_item_title);
                                EditText description = (EditText) dialogView
                                        .findViewById(R.id.waypointdialog_item_description);

                                // The fields are read at click time, so the user's edits replace
                                // the defaults, and emptied fields give empty strings.
                                final String wtitle = title.getText()
                                        .toString();
                                final String wdescription = description
                                        .getText().toString();

                                wayPoint.setTitle(wtitle);
                                wayPoint.setDescription(wdescription);
                                // The callback receives the same WayPoint instance that was
                                // created when the dialog opened, now carrying the edited title,
                                // description and content type.
                                poiCreatorCallback.createWaypoint(wayPoint, resultCode);

                                dialog.cancel();
                            }
                        });
        AlertDialog dlg = builder.create();
        dlg.show();

    }

    /**
     * cmd chooses the camera (101) or the gallery (102); any other value starts nothing and
     * returns false. For 101, imagePath must be non-null, because new File(null) throws
     * NullPointerException, and createImageFile can return null.
     */
    public static boolean takePicture(Fragment callingFragment,
                                      Track track,
                                      final String imagePath,
                                      int cmd) {
        boolean openGrantedResult = false;
        if( cmd == 101 ) {
            openGrantedResult = openCamera(callingFragment, new File(imagePath));
        } else if( cmd == 102 ) {
            openGrantedResult = openGallery(callingFragment);
        }
        return openGrantedResult;
    }
}
