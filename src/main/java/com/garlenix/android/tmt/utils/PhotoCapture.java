/*
 * Starts the device camera. For capture results with request code 103 and RESULT_OK, it asks the
 * media scanner to index the photo file whose path was last recorded. createImageFile makes a
 * uniquely named JPEG in the app's external pictures directory and records its path in
 * mCurrentPhotoPath, which handleCaptureResult reads. dispatchTakePictureIntent clears that path
 * before launching the camera.
 */
package com.garlenix.android.tmt.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture
{
    private FragmentActivity mActivity;
    private Fragment mFragment;
    private String mCurrentPhotoPath;

    private static final String FILE_PROVIDER_PATH = "com.garlenix.android.tmt.fileprovider";

    public PhotoCapture(FragmentActivity activity_, Fragment fragment_)
    {
        mActivity = activity_;
        mFragment = fragment_;
    }

    private File createImageFile() throws IOException
    {
        // createTempFile adds a unique part after the timestamp prefix, so two files made in the
        // same second do not clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void galleryAddPic(String mCurrentPhotoPath_)
    {
        // Broadcasts the file Uri so the media scanner adds the picture to the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath_);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    public void dispatchTakePictureIntent() {
        mCurrentPhotoPath = null;
        Intent takePictureIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        mActivity.startActivity(takePictureIntent);
    }

    public void handleCaptureResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 103: {
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    }
                    // The scan runs only when a path was recorded; the data extras are read only
                    // when an Intent came back.
                    if(mCurrentPhotoPath != null) {
                        galleryAddPic(mCurrentPhotoPath);
                    }
                }
            }
            default:
                break;
        }
    }
}
