/*
 * Exports recorded tracks, and a waypoint's photo, to local storage or Google Drive, with the
 * choices made in Android dialogs. showExportTrackDialog offers destination and file-type
 * spinners. Its OK handler goes through a permission check to startDriveExport or
 * startExternalSDExport. Both loop over ExportData.tracks and start one ExportTask per track
 * through the exportTrack overloads. A Drive export first writes each track into a temp file in
 * the cache directory, and that track's export callback then starts the upload of the file.
 * showExportPOIDialog uploads a waypoint photo to Drive, optionally after writing its GPS position
 * into EXIF.
 */
package com.garlenix.android.tmt.file.export;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.drive.IExportCallback;
import com.garlenix.android.tmt.file.FileHelper;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.tasks.WriteExifTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance holds only the context handed to each ExportTask it creates; the static export
 * helpers build a fresh Exporter for every export.
 */
public class Exporter {
	private static final String LOGTAG = Exporter.class.getSimpleName();
	
	/**
	 * Entry names inside a KMZ archive: photos go under this folder, as paths built by
	 * getRealtivePhotoPath.
	 */
	public static final String KMZ_IMAGES_DIR = "photos";
	public static final String KMZ_KML_FILE = "data.kml";
	
	/**
	 * Type labels shown in the file-type spinner; getMimetype maps only GPX, KML, KMZ and CSV and
	 * returns null for the rest.
	 */
	public static final String GPX_TYPE = "GPX";
	public static final String KML_TYPE = "KML";
	public static final String KMZ_TYPE = "KMZ";
	public static final String CSV_TYPE = "CSV";
	public static final String JSON_TYPE = "JSON";
	public static final String XML_TYPE = "XML";
	public static final String UNKNOWN_TYPE = "UNKNOWN";
	
	/**
	 * GPX has two MIME spellings; getFileType maps both to GPX_TYPE, while getMimetype always
	 * returns the first.
	 */
	public static final String MIMETYPE_GPX = "application/gpx";
	public static final String MIMETYPE_GPX2 = "application/gpx+xml";
	public static final String MIMETYPE_KML = "application/vnd.google-earth.kml+xml";
	public static final String MIMETYPE_KMZ = "application/vnd.google-earth.kmz";
	public static final String MIMETYPE_CSV = "text/csv";
	public static final String MIMETYPE_JSON = "application/json";
	public static final String MIMETYPE_GDRIVE = "application/octet-stream";
	
	/**
	 * Numeric destination codes; the dialogs in this class pick the destination by comparing
	 * string resources, not these numbers.
	 */
	public static int EXPORT_GOOGLE_DRIVE = 1;
	public static int EXPORT_EXTERNAL_SD = 0;
	public static int EXPORT_TMP_FILE = 2;
	
	/**
	 * Holds the GPX, KML, KMZ and generic binary types; CSV and JSON are not in it.
	 */
	public static final String[] mimeTypes = {
			MIMETYPE_GPX,
			MIMETYPE_GPX2,
			MIMETYPE_KML,
			MIMETYPE_KMZ,
			MIMETYPE_GDRIVE
	};
	
	public static final String KML_EXTENSION = "kml";
	public static final String KMZ_EXTENSION = "kmz";

	private Context mContext;
	private String filename = "locations"; // default filename
	
	/**
	 * Input for the export dialogs. When isOptimized is set, the same optSegments and optLocations
	 * lists are passed along with every track in tracks; poi is read only by showExportPOIDialog.
	 */
	public static class ExportData {
		public List<Track>			tracks = null;
		public boolean			isOptimized = false;
		public List<Segment>		optSegments = null;
		public List<TrackerLocation>	optLocations = null;
		public WayPoint poi = null;
	}
	
	/**
	 * The show*Dialog methods return this before the user chooses, and the OK handler fills it in
	 * later, so fields read right after the call are still null.
	 */
	public static class DialogSelection {
		public String destination;
		public String fileType;
	}
	
	/**
	 * Lets ExportTask choose the output itself; returns at once and reports the result through
	 * callback.exported.
	 */
	public void exportTrack(Track track, String fileType, IExportCallback callback) {
		ExportTask exportTask = new ExportTask(mContext, track, 
				fileType, callback);
		
		exportTask.execute();
	}
	
	/**
	 * Writes to the given outputFile; doExport uses it for non-optimized Drive temp files and
	 * passes the per-track progress flag here.
	 */
	public void exportTrack(Track track, String fileType,
			File outputFile, boolean showProgress, // TODO: Refactor here, not a nice pattern.
			IExportCallback callback) {
		ExportTask exportTask = new ExportTask(mContext, track, 
				fileType, outputFile, showProgress, callback);
		
		exportTask.execute();
	}
	
	/**
	 * Uses the optimized segment and location lists, with no output file given; doExternalSDExport
	 * calls it for optimized exports.
	 */
	public void exportTrack(Track track, List<Segment> segList, List<TrackerLocation> locList, String fileType,
			IExportCallback callback) {
		ExportTask exportTask = new ExportTask(mContext, track, segList, locList, 
				fileType, callback);
		
		exportTask.execute();
	}
	
	/**
	 * Writes the optimized lists into outputFile; doExport calls it for optimized Drive exports.
	 */
	public void exportTrack(Track track, List<Segment> segList, List<TrackerLocation> locList, String fileType, boolean isOptimized,
			File outputFile, IExportCallback callback) {
		ExportTask exportTask = new ExportTask(mContext, track, segList, locList, 
				fileType, outputFile, callback);
		
		exportTask.execute();
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public Exporter(Context c) {
		mContext = c;
	}
	
	/**
	 * Independent checks, but the MIME values differ, so at most one matches. Any other value,
	 * JSON included, gives null. mimetype must not be null because equals is called on it.
	 */
	public static String getFileType(String mimetype) {
		String fileType = null;
		
		if (mimetype.equals(MIMETYPE_GPX) || mimetype.equals(MIMETYPE_GPX2)) fileType = GPX_TYPE;
		if (mimetype.equals(MIMETYPE_KML)) fileType = KML_TYPE;
		if (mimetype.equals(MIMETYPE_KMZ)) fileType = KMZ_TYPE;
		if (mimetype.equals(MIMETYPE_CSV)) fileType = CSV_TYPE;
		return fileType;
	}

	/**
	 * Matching is exact and case-sensitive: "KMZ" gives the KMZ MIME type, while "kmz", "JSON" or
	 * "XML" give null.
	 */
	public static String getMimetype(String fileType) {
		if (fileType.equals(GPX_TYPE)) {
			return MIMETYPE_GPX;
		} else
			if (fileType.equals(KML_TYPE)) {
				return MIMETYPE_KML;
			} else
				if (fileType.equals(KMZ_TYPE)) {
					return MIMETYPE_KMZ;
				} else
					if (fileType.equals(CSV_TYPE)) {
						return MIMETYPE_CSV;
					}
			
		return null;
	}
	
	/**
	 * Keeps only the file name under the KMZ photo folder, led by the waypoint's id so that photos
	 * of the same name from different folders stay apart, e.g. "/sdcard/DCIM/img1.jpg" of waypoint 7
	 * gives "photos/7_img1.jpg". Returns null when the waypoint has no content path.
	 */
	public static String getRealtivePhotoPath(WayPoint wp) {
		// Keeps only the file name under the KMZ photo folder, led by the waypoint's id so that
		// photos of the same name from different folders stay apart, e.g. "/sdcard/DCIM/img1.jpg"
		// of waypoint 7 gives "photos/7_img1.jpg". Returns null when the waypoint has no content
		// path.
		String retPath = null;
		
		if (wp.getContentPath() != null) {
			retPath =  KMZ_IMAGES_DIR + "/" + wp.getId() + "_" + (new File(wp.getContentPath())).getName();
		}
		
		return retPath;
	}

	/**
	 * Builds a new list on each call. Its order fixes the spinner indexes stored in
	 * selectionList[1]: 0 is GPX, 1 KML, 2 KMZ, 3 CSV.
	 */
	public static final List<String> getSupportedTrackFileTypes() {
		List<String> list = new ArrayList<String>();
		
		list.add(Exporter.GPX_TYPE);
		list.add(Exporter.KML_TYPE);
		list.add(Exporter.KMZ_TYPE);
		list.add(Exporter.CSV_TYPE);
		
		return list;
	}
	
	/**
	 * Always lists both destinations, SD first; showExportTrackDialog builds its own list instead
	 * and adds Drive only when connected.
	 */
	public static final List<String> getExportDestinations(Context c) {
		List<String> list = new ArrayList<String>();
		Resources  r = c.getResources();
		
		list.add(r.getString(R.string.export_destination_external_sd));
		list.add(r.getString(R.string.export_destination_drive));
		
		return list;
	}
	
	/**
	 * Returns a cancelable spinner-style dialog that is not yet shown; the caller owns showing and
	 * dismissing it.
	 */
	private static ProgressDialog getProgressDialog(Context ctx) {
		ProgressDialog progress = new ProgressDialog(ctx);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		return progress;
	}
	
	/**
	 * Package-visible entry point used by the permission callback once access is granted.
	 */
	static void startDriveExport(Activity a, ProgressDialog progress, ExportData exportData, String selectedFileType, 
			IDriveAsyncConnectorCallback driveConnectCallback) {
		doDriveExport(a, progress, exportData, selectedFileType, driveConnectCallback);
	}
	
	static void startExternalSDExport(Activity a, ProgressDialog progress, ExportData exportData, String selectedFileType) {
		doExternalSDExport(a, progress, exportData, selectedFileType);
	}
	
	/**
	 * The optimized branch takes no progress flag, so showProgress affects only non-optimized
	 * exports.
	 */
	private static void doExport(Context a, boolean showProgress, ExportData exportData, 
			Track track, String selectedFileType, File outputFile, IExportCallback callback) {
		Exporter 	exporter = new Exporter(a);
		
		if (exportData.isOptimized) {
			exporter.exportTrack(track, exportData.optSegments, 
					exportData.optLocations, selectedFileType, exportData.isOptimized,
					outputFile, callback);
		} else
			exporter.exportTrack(track, selectedFileType, outputFile, showProgress,
					callback);
	}
	
	private static void doDriveExport(Activity a, ProgressDialog progress,
			ExportData exportData, String selectedFileType, IDriveAsyncConnectorCallback driveConnector) {
		// The Drive account is read once here and shared by every upload started in the loop.
		TrackerStateManager stateMgr = new TrackerStateManager(a);
		// Decides both whether the per-track export shows progress and the showProgress flag passed to
		// every upload.
		final boolean isMultiTrackUpload = exportData.tracks.size() > 1;
		
		String account = stateMgr.getDriveAccount();
		
		for (int i = 0; i < exportData.tracks.size(); i++) {
			Track track = exportData.tracks.get(i);
			// This name, not the temp file's name, becomes the name of the uploaded Drive file.
			String fileName = FileHelper.buildFilename(track, selectedFileType);
			
			// Temp files go into the app cache directory, so no external storage permission is
			// needed for Drive exports.
			File tmpDir = a.getCacheDir();
			
			try {
				// Splits the name at its last dot so the temp file keeps the extension, e.g.
				// "trip.gpx" gives prefix "trip" and suffix ".gpx", and createTempFile adds a
				// generated part between them.
				String ext = "";
				int idx = fileName.lastIndexOf('.');
				
				if (idx > 0) {
					ext = fileName.substring(idx+1).toLowerCase();
				}
				
				final File tmpFile = File.createTempFile(fileName.substring(0, idx), "." + ext, tmpDir);
				
				// Declared inside the loop so that each track's callback captures its own tmpFile
				// and fileName; exported starts the upload only after the track has been written.
				class ExporterCallback implements IExportCallback {
					int trackCounter = 0;
					
					public ExporterCallback(int trackCount) {
						trackCounter = trackCount;
					}
					
					@Override
					public synchronized void exported(Track track, String exportedPath) {
						String mimetype = Exporter.getMimetype(selectedFileType);
						boolean showProgress = true;
						
						// With several tracks, the uploads show no progress of their own; instead
						// the shared dialog's message switches to the uploading text.
						if (isMultiTrackUpload) {
							showProgress = false;
							
							if (progress != null) {
								progress.setMessage(a.getResources().getString(R.string.export_track_uploading_drive));
							}
						}
						
						DriveCommunicationAsyncTask drv = new DriveCommunicationAsyncTask(a, showProgress, account, track, fileName, tmpFile,
								mimetype, driveConnector
							);
						
						drv.execute();
					}
	
					@Override
					public Context getExporterContext() {
						return null;
					}
				};
				
				// Each track gets a separate callback instance, so one upload starts per exported
				// track.
				IExportCallback ecb = new ExporterCallback(i+1);
				
				// Only a single-track export shows its own export progress.
				if (isMultiTrackUpload) {
					Exporter.doExport(a, false, exportData, track, selectedFileType, tmpFile, ecb);
				} else {
					Exporter.doExport(a, true, exportData, track, selectedFileType, tmpFile, ecb);
				}
			} catch (IOException ioe) {
				// A temp file that cannot be created skips only this track: it is logged, a toast
				// is shown, and the loop goes on with the next track.
				Log.e(LOGTAG, "Exporter: IO exection during export to Google Drive ");
				Toast.makeText(a, a.getResources().getString(R.string.google_drive_unknown_error), Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	private static void doExternalSDExport(Activity a, ProgressDialog progress,
			ExportData exportData, String selectedFileType) {
		// Final copies so that the local callback class can use them.
		final Dialog progressDialog = progress;
		final Context context = a;
		
		// One shared instance counts finished tracks down, e.g. with 3 tracks the counter goes 3,
		// 2, 1, 0, and only the third call dismisses the dialog and shows the toast. The method is
		// synchronized so concurrent calls decrement one at a time.
		class ExporterCallback implements IExportCallback {
			int trackCounter = 0;
			
			public ExporterCallback(int trackCount) {
				trackCounter = trackCount;
			}
			
			@Override
			public synchronized void exported(Track t, String fp) {
				trackCounter--;
				if (trackCounter <= 0) {
					if (progressDialog != null && progressDialog != null &&
							progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					Toast.makeText(context, R.string.export_finished, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Context getExporterContext() {
				return null;
			}
		};
		
		// With an empty track list no export starts, so the callback never fires: the dialog is
		// not dismissed and no toast appears.
		IExportCallback	ecb = new ExporterCallback(exportData.tracks.size());
		// The bar measures tracks started, not tracks finished: setProgress(i) runs before each
		// start, so n tracks end at n-1.
		if (progress != null) {
			progress.setProgress(0);
			progress.setMax(exportData.tracks.size());
		}
		
		Exporter 	exporter = new Exporter(a);
		// exportTrack returns at once, so this loop starts every track's export without waiting
		// for the previous one.
		for (int i = 0; i < exportData.tracks.size(); i++) {
			if (progress != null) {
				progress.setProgress(i);
			}
			
			Track track = exportData.tracks.get(i);
		
			if (exportData.isOptimized) {
				exporter.exportTrack(track, exportData.optSegments, 
						exportData.optLocations, selectedFileType,
						ecb);
			} else
				exporter.exportTrack(track, selectedFileType, ecb);
		}
	}
	
	public static final DialogSelection showExportTrackDialog(final Activity a, 
			final ProgressDialog progress, final ExportData exportData, 
			final IDriveAsyncConnectorCallback driveConnector, final IPermissionCheckExecutor permissionChecker) {
		final DialogSelection selection = new DialogSelection();
		final TrackerStateManager stateMgr = new TrackerStateManager(a);
		// Slot 0 holds the destination index and slot 1 the file-type index. The spinner listeners
		// write them, and the OK handler reads them to look up the chosen strings.
		final Integer[] selectionList = new Integer[2];
		
		List<String> destinationList = new ArrayList<String>();
		// External SD is always index 0; Drive is index 1 only when connected, which keeps spinner
		// positions aligned with this list.
		destinationList.add(a.getResources().getString(R.string.export_destination_external_sd));
		
		if (stateMgr.getConnectedToDrive()) {
			destinationList.add(a.getResources().getString(R.string.export_destination_drive));
		}
		
		final List<String> fileTypeList = getSupportedTrackFileTypes();
		
		AlertDialog.Builder fileDialogBuilder = new AlertDialog.Builder(a);
		fileDialogBuilder.setTitle(a.getResources().getString(R.string.export_track_dialog_title));
		// Cancelling also dismisses the caller's progress dialog, since no export will use it.
		fileDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// On cancel
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progress != null && progress != null &&
						progress.isShowing()) {
					progress.dismiss();
				}
				
				dialog.cancel();
				
				return;
			}
		});
		fileDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// On OK
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exportData.tracks.size();
				
				if (progress != null) {
					progress.setMessage(a.getResources().getString(R.string.export_track_started));
				}

				// Turns the stored spinner positions back into the destination string and the
				// file-type label.
				String destination = destinationList.get(selectionList[0]);
				String selectedFileType = fileTypeList.get(selectionList[1]);
				
				selection.fileType = selectedFileType;
				selection.destination = destination;
				
				// The code pairs matched here must equal the ones passed to
				// executeOperationWithPermissionCheck below. A denied permission starts no export.
				IPermissionCheckCallback permissionCheckCallback = new IPermissionCheckCallback() {
					@Override
					public void permissionCheckCallback(int requestCode, int operationCode, boolean permissionOK) {
						if (requestCode == REQUEST_GET_ACCOUNTS && operationCode == OPERATION_CODE_EXPORT_DRIVE) {
							// Permission check for Google Drive access
							if (permissionOK) {
								startDriveExport(a, progress, exportData, selectedFileType, driveConnector); 
							}
						} else
							if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && operationCode == OPERATION_CODE_EXPORT_LOCAL) {
								// Permission check for external SD card access
								if (permissionOK) {
									startExternalSDExport(a, progress, exportData, selectedFileType);
								}
							}
						
					}
				};
				
				// The destination is recognised by comparing against the same string resources
				// used to fill the spinner list.
				if (destination.equals(a.getResources().getString(R.string.export_destination_drive))) { 
					permissionChecker.executeOperationWithPermissionCheck(
							Manifest.permission.GET_ACCOUNTS, 
							REQUEST_GET_ACCOUNTS, OPERATION_CODE_EXPORT_DRIVE,
							R.string.permission_get_accounts, 
							permissionCheckCallback);
				} else
					if (destination.equals(a.getResources().getString(R.string.export_destination_external_sd))) {
						// With app-specific storage no write permission is requested and the
						// export starts at once.
						if (!TrackMyTrip.useAppSpecificStorage()) {
							permissionChecker.executeOperationWithPermissionCheck(
									Manifest.permission.WRITE_EXTERNAL_STORAGE, 
									REQUEST_WRITE_EXTERNAL_STORAGE, OPERATION_CODE_EXPORT_LOCAL,
									R.string.permission_write_external_sd, 
									permissionCheckCallback);
						} else {
							//do the export to the external SD or wherever..
							startExternalSDExport(a, progress, exportData, selectedFileType);
						}
					}
			}

		});
		
		// Set up the dialog view
		final View uView = LayoutInflater.from(a)
				.inflate(R.layout.dialog_track_export_import, null);
		
		final Spinner spinner = (Spinner) uView.findViewById(R.id.exportDestinationSpinner);
		final Spinner fileTypeSpinner = (Spinner) uView.findViewById(R.id.fileTypeSpinner);

		fileDialogBuilder.setView(uView);
		fileDialogBuilder.setCancelable(false);

		// Ok, now we are ready to ask...
		fileDialogBuilder.show();		

		// On destination selection
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, 
					android.R.layout.simple_spinner_item, destinationList);
		adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps slot 0 in step with the destination spinner position.
				selectionList[0] = Integer.valueOf(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectionList[0] = Integer.valueOf(0);
			}
		});
		
		// On file type selection
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(a, 
				android.R.layout.simple_spinner_item, fileTypeList);
		adapter1.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		fileTypeSpinner.setAdapter(adapter1);
		fileTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps slot 1 in step with the file-type spinner position, an index into
				// fileTypeList.
				selectionList[1] = Integer.valueOf(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectionList[1] = Integer.valueOf(0);
			}
		});		
		
		// Returned before any choice is made; the OK handler fills its fields later.
		return selection;
	}
	
	public static final DialogSelection showExportPOIDialog(final Activity a, final ExportData exportData, final IDriveAsyncConnectorCallback callback) {
		final DialogSelection selection = new DialogSelection();
		final TrackerStateManager stateMgr = new TrackerStateManager(a);
		// Slot 0 holds the destination spinner index; slot 1 mirrors the EXIF checkbox, 1 for
		// checked and 0 for unchecked.
		final Integer[] selectionList = { Integer.valueOf(0),
				Integer.valueOf(1) };

		// Drive is the only destination offered, so the list is empty when not connected, and OK
		// then does nothing.
		List<String> destinationList = new ArrayList<String>();

		if (stateMgr.getConnectedToDrive()) {
			destinationList.add(a.getResources().getString(
					R.string.export_destination_drive));
		}

		final View uView = LayoutInflater.from(a)
				.inflate(R.layout.dialog_poi_export_import, null);
		
		final Spinner spinner = (Spinner) uView.findViewById(R.id.exportDestinationSpinner);
		final CheckBox exifCB = (CheckBox) uView.findViewById(R.id.exportGPSExifCheckbox);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(a);
		dialogBuilder.setTitle(a.getResources().getString(
				R.string.export_photo_dialog_title));
		dialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					// On cancel
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						return;
					}
				});
		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					// On OK
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (destinationList.isEmpty()) {
							return;
						}
						String destination = destinationList
								.get(selectionList[0]);
						selection.destination = destination;

						if (destination.equals(a.getResources().getString(
								R.string.export_destination_drive))) {
							final String account = stateMgr.getDriveAccount();
							String photoPath = exportData.poi.getContentPath();

							// content type 1 is an image
							if (exportData.poi.getContentType() == WayPoint.CONTENT_TYPE_PHOTO
									&& photoPath != null) {
								String fileName = exportData.poi
										.getContentPath();
								final File fileObj = new File(fileName);

								// When checked, WriteExifTask writes the waypoint's location into
								// the photo, and the upload uses the output file it reports, only
								// on success; a failed EXIF write uploads nothing.
								if (exifCB.isChecked()) {
									class WriteExifResult extends WriteExifTask.WriteExifResult {

										@Override
										public void onFinished(boolean success, File output) {
											if (success) {
												new DriveCommunicationAsyncTask(
														a, 
														account, 
														output.getName(), 
														output,
														"image/jpeg",
														callback)
												.execute();
											}
										}
									}
									
									WriteExifResult exifResult = new WriteExifResult();
									WayPoint target = exportData.poi;
									
									new WriteExifTask(a, 
											fileObj, 
											target.getLocation().toLocation(), 
											exifResult).execute();
								} else {
									// Without EXIF the original photo file is uploaded, named
									// after its last path segment and always sent as image/jpeg.
									new DriveCommunicationAsyncTask(
											a, 
											account, 
											fileObj.getName(), 
											fileObj,
											"image/jpeg",
											callback)											
									.execute();
								}
							} else {
								// Shown when the waypoint is not a photo or has no content path;
								// nothing is uploaded.
								Toast.makeText(a, a.getResources().getString(R.string.export_photo_no_content), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		// Updates slot 1; the upload branch itself checks exifCB.isChecked() directly.
		exifCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					selectionList[1] = Integer.valueOf(1);
				} else {
					selectionList[1] = Integer.valueOf(0);
				}
			}
		});
		
		dialogBuilder.setView(uView);
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, 
				android.R.layout.simple_spinner_item, destinationList);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		// Attached after show, as in the track dialog, so the listener keeps slot 0 in step with
		// the already shown spinner.
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectionList[0] = Integer.valueOf(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectionList[0] = Integer.valueOf(0);
			}
		});
		
		return selection;
	}
	
	/**
	 * Request codes passed to the permission executor and compared in the track dialog's
	 * permission callback, together with the operation codes below.
	 */
	public static final int REQUEST_GET_ACCOUNTS = 501;
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 502;
	
	/**
	 * Operation codes paired with the request codes, so the callback can tell a Drive export from
	 * a local one.
	 */
	private static final int OPERATION_CODE_EXPORT_DRIVE = 2;
	private static final int OPERATION_CODE_EXPORT_LOCAL = 1;
}
