/*
 * Shows one photo in a zoomable view: either a waypoint's locally stored photo, found by the ID
 * passed in the launching intent, or an image at a URL, with the splash logo as fallback. The zoom
 * view is rebuilt on every resume and filled through Glide with caching turned off. Menu items
 * zoom or rotate the local photo file on a background task and then reload it. When the tracker
 * state reports a Drive connection, a floating button asks for the accounts permission, keeps the
 * pending request in fields until the system answers, then opens the export dialog for the
 * waypoint. The Drive result is reported as a toast.
 */
package com.garlenix.android.tmt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.PhotoHelper;
import com.garlenix.android.tmt.utils.TouchImageView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoDisplayActivity extends AppCompatActivity implements IDriveAsyncConnectorCallback, IPermissionCheckExecutor, IPermissionCheckCallback {


	/**
	 * Operation code sent along with REQUEST_GET_ACCOUNTS and handed back to the callback;
	 * permissionCheckCallback selects its case by the request code alone.
	 */
	private static final int OPERATION_CODE_UPLOAD_PHOTO = 0x1;

	private static final String LOGTAG = "PhotoDisplayActivity";
	private WayPoint mPOI;
	private String mPOIUrl;

	/**
	 * Request code for the accounts permission: onRequestPermissionsResult matches the system
	 * answer against it, and permissionCheckCallback switches on it.
	 */
	public static final int REQUEST_GET_ACCOUNTS = 501;

	/**
	 * Pending permission request: the callback and the two codes below are set before asking, and
	 * reset to null and -1 once the callback has been called; -1 means nothing is pending.
	 */
	private IPermissionCheckCallback mPermissionCheckCallback = null;
	private int mPermissionCheckRequestCode = -1;
	private int mPermissionCheckOperationCode = -1;
	private TouchImageView mZoom;
	/**
	 * Absolute path of the waypoint's local photo, which rotation rewrites and reloads; it stays
	 * null when the activity is opened with only a URL.
	 */
	private String mLocationPhotoUri;
	/**
	 * Size limit passed to PhotoHelper.rotatePhotoByURI on every rotation.
	 */
	private static int maxPhotoSize = 2048;
	private FloatingActionButton mFAB;

	/**
	 * Gets the file path through getLocalPhotoUri and loads it asynchronously. The target replaces
	 * the image only when a bitmap arrives; the splash logo is shown directly only when the
	 * waypoint is null or is not a photo.
	 */
	private void displayPOIPhoto(WayPoint poi) {
		if(poi != null && poi.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
			{
				String photoUri = getLocalPhotoUri(poi);

				// Disk and memory caching are both off, so after a rotation rewrites the file at
				// the same path, the new content is read rather than a cached copy.
				RequestOptions options = new RequestOptions()
						.error(R.drawable.splash_logo)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.priority(com.bumptech.glide.Priority.HIGH);

				Glide.with(PhotoDisplayActivity.this)
						.asBitmap()
						.load(photoUri)
						.apply(options)
						.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
								if(bitmap != null) {
									mZoom.setImageBitmap(bitmap);
									mZoom.setMaxZoom(4f);
								}
							}
						});
			}
		}
		else { // fail over to the splash logo
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
			mZoom.setImageBitmap(bm);
			mZoom.setMaxZoom(4f);
		}
	}

	/**
	 * Reloads the image after a successful rotation. Unlike the other loaders, a null bitmap is
	 * swapped for the decoded splash logo. The request is tied to the application context instead
	 * of this activity.
	 */
	private void displayPhoto(String photoUri) {
		if(photoUri != null) {
			RequestOptions options = new RequestOptions()
					.error(R.drawable.splash_logo)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
					.priority(com.bumptech.glide.Priority.HIGH);

			Glide.with(TrackMyTrip.getAppContext())
					.asBitmap()
					.load(photoUri)
					.apply(options)
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
							if(bitmap == null) {
								bitmap = BitmapFactory.decodeResource(PhotoDisplayActivity.this.getResources(), R.drawable.splash_logo);
							}

							mZoom.setImageBitmap(bitmap);
							mZoom.setMaxZoom(4f);
						}
					});
		}
		else { // fail over to the splash logo
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
			mZoom.setImageBitmap(bm);
			mZoom.setMaxZoom(4f);
		}
	}

	/**
	 * Used from onResume when no waypoint was built, with the POI_URL extra; a null URL shows the
	 * splash logo.
	 */
	private void displayPhotoByUrl(String photoUrl) {
		if(photoUrl != null) {
			RequestOptions options = new RequestOptions()
					.error(R.drawable.splash_logo)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.priority(com.bumptech.glide.Priority.HIGH);

			Glide.with(PhotoDisplayActivity.this)
					.asBitmap()
					.load(photoUrl)
					.apply(options)
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
							if(bitmap != null) {
								mZoom.setImageBitmap(bitmap);
								mZoom.setMaxZoom(4f);
							}
						}
					});
		}
		else { // fail over to the splash logo
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
			mZoom.setImageBitmap(bm);
			mZoom.setMaxZoom(4f);
		}
	}

	/**
	 * Builds a Photo from the waypoint's content ID and returns its absolute path. Returns null
	 * when the waypoint is null, is not a photo, or no Photo is built.
	 */
	private String getLocalPhotoUri(WayPoint poi) {
		if(poi != null && poi.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
			Photo p = Photo.build(poi.getContentId(), PhotoDisplayActivity.this);
			if(p != null) {
					return p.getAbsolutePath();
				}
			}

		return null;
	}

	private void handleFABClick(View v) {
		executeOperationWithPermissionCheck(Manifest.permission.GET_ACCOUNTS, REQUEST_GET_ACCOUNTS, OPERATION_CODE_UPLOAD_PHOTO, R.string.permission_get_accounts, this);
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it starts a request,
	 * directly or after a rationale dialog, and returns false; the answer arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean mayUsePermission(String permission, final int requestCode, final int permissionRequestRationalMessageID) {
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		else if (shouldShowRequestPermissionRationale(permission)) {
			showPermissionRationalDialog(permission, requestCode, permissionRequestRationalMessageID);
		}
		else {
			requestPermissions(new String[] {permission}, requestCode);
		}
		return false;
	}

	/**
	 * The dialog has only a positive button, and that button sends the system request with the
	 * same request code.
	 */
	private void showPermissionRationalDialog(final String permission, final int requestCode, final int permissionRequestRationalMessageID) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.permission_needed_title)
				.setMessage(permissionRequestRationalMessageID)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[] {permission}, requestCode);
					}
				})
				.show();
	}

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Needs intent extras, since getExtras is used without a null check. POI_ID defaults to -1,
     * meaning absent. For example, an ID of 42 builds the waypoint and resolves its photo path,
     * and onResume then prefers that waypoint over POI_URL.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackMyTrip.checkScreen(this);
		setContentView(R.layout.activity_photodisplay);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_photodisplay);
		setSupportActionBar(myToolbar);
		// Get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();

		// Enable the Up button
		ab.setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();

		long poiID = extras.getLong("POI_ID", -1);
        mPOIUrl = extras.getString("POI_URL", null);
		mPOI = null;

		if(poiID != -1) {
			mPOI = WayPoint.build(poiID, this);

			mLocationPhotoUri = getLocalPhotoUri(mPOI);
		}

		Window window = this.getWindow();

		// setStatusBarColor takes effect only when the window draws the system bar backgrounds.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getTheme();
		// Resolves the theme's colorPrimaryDark with references followed, so typedValue.data holds
		// the color value itself.
		theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
		int color = typedValue.data;

		window.setStatusBarColor(color);

        mFAB = findViewById(R.id.fabFragment);
        if(mFAB != null) {
            // The upload button is shown only when the stored tracker state says Drive is
            // connected; otherwise it is removed from the layout.
            TrackerStateManager tsm = new TrackerStateManager(this);
            if(tsm.getConnectedToDrive()) {
                mFAB.setVisibility(View.VISIBLE);
                mFAB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleFABClick(view);
                    }
                });

            }
            else {
                mFAB.setVisibility(View.GONE);
            }
        }
		TrackMyTrip.checkScreen(this);
	}

	/**
	 * Rotates the file at mLocationPhotoUri by mAngle degrees while a progress dialog is shown. On
	 * success it redisplays the file through displayPhoto; on failure it shows an error toast.
	 */
	private class ImageManipulationTask extends AsyncTask<Void, String, Boolean> {
		private ProgressDialog dialog;
		private Context mContext;
		private float mAngle;

		public ImageManipulationTask(Context context, float angle) {
			mContext = context;
			mAngle = angle;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PhotoDisplayActivity.this);
			dialog.setMessage(PhotoDisplayActivity.this.getResources().getString(R.string.photodisplay_rotating));
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(String... params) {
			dialog.setMessage(params[0]);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The rotation writes back to the same path, which is why the loaders skip Glide's
			// caches.
			boolean success = PhotoHelper.rotatePhotoByURI(mLocationPhotoUri, mAngle, maxPhotoSize);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				displayPhoto(mLocationPhotoUri);
			}
			else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.photodisplay_rotating_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_display, menu);
		return true;
	}

	private void zoomIn() {
		mZoom.zoomIn();
	}

	private void zoomOut() {
		mZoom.zoomOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.rotateLeft:
				new ImageManipulationTask(this, -90)
				.execute();
				break;
			case R.id.rotateRight:
				new ImageManipulationTask(this, 90)
				.execute();
				break;
			case R.id.zoomIn:
				zoomIn();
				break;
			case R.id.zoomOut:
				zoomOut();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the pending request before checking. If the permission is already granted, it clears
	 * that state and calls the callback at once with granted true. Otherwise it returns and leaves
	 * the state for onRequestPermissionsResult.
	 */
	@Override
	public void executeOperationWithPermissionCheck(final String permissionName, int requestCode, int operationCode, int permissionRequestRationalMessageID, IPermissionCheckCallback callback) {
		mPermissionCheckRequestCode = requestCode;
		mPermissionCheckOperationCode = operationCode;
		mPermissionCheckCallback = callback;

		if(! mayUsePermission(permissionName, requestCode, permissionRequestRationalMessageID)) {
			return;
		}

		mPermissionCheckRequestCode = -1;
		mPermissionCheckOperationCode = -1;
		mPermissionCheckCallback = null;

		callback.permissionCheckCallback(requestCode, operationCode, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only an answer to the pending request code is handled, and only a single granted result
		// triggers the callback; on denial nothing is called back.
		if (requestCode == mPermissionCheckRequestCode) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Copies the pending values into locals and clears the fields before calling back,
				// so a callback that starts a new check finds fresh state.
				requestCode = mPermissionCheckRequestCode;
				int code = mPermissionCheckOperationCode;

				mPermissionCheckRequestCode = -1;
				mPermissionCheckOperationCode = -1;

				IPermissionCheckCallback callback = mPermissionCheckCallback;

				mPermissionCheckCallback = null;
				callback.permissionCheckCallback(requestCode, code, true);
			}
		}
	}

	@Override
	public void permissionCheckCallback(int requestCode, int operationCode, boolean granted) {
		switch(requestCode) {
			case REQUEST_GET_ACCOUNTS: {
				if(granted) {
					Exporter.ExportData data = new Exporter.ExportData();

					data.poi = mPOI;

					Exporter.showExportPOIDialog(this, data, this);
				}
				break;
			}
		}
	}

	/**
	 * A new TouchImageView is built on each resume, so the zoom level resets every time the
	 * activity comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Drop the view added by an earlier resume so only one remains in the layout
		if (mZoom != null && mZoom.getParent() instanceof ViewGroup) {
			((ViewGroup) mZoom.getParent()).removeView(mZoom);
		}

		// Create a TouchImageView programmatically.
		mZoom = new TouchImageView(this);
		// Fills the parent, which home_layout must be for the cast below to hold.
		mZoom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Add the view to your activity layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.home_layout);

		if (layout != null) {
			layout.addView(mZoom);
		}

		// Set the drawable in code.
		if (mPOI != null) {
			// A built waypoint takes precedence; the URL is used only when the waypoint is null.
			displayPOIPhoto(mPOI);
		}
		else {
			displayPhotoByUrl(mPOIUrl);
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	public void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults result) {
        // msgID stays 0 only when showToast is false, so getString never receives it.
        int msgID = 0;
        boolean showToast = true;

        // status 0: success, 2: cancelled, anything else: error
        switch(result.status) {
            case DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_SUCCESS: {
                msgID = R.string.google_drive_success;
                break;
            }
            // A resolvable error shows no toast.
            case DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_RESOLVABLE_ERROR: {
                showToast = false;
                break;
            }
            // Any other status shows the generic Drive error message.
            default: {
                msgID = R.string.google_drive_unknown_error;
            }
        }

        if(showToast) {
            Toast.makeText(this, getString(msgID), Toast.LENGTH_SHORT).show();
        }
	}
}
