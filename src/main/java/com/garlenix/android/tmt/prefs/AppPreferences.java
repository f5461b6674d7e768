/*
 * Keeps a preference screen and the tracker state in step, by copying state into preferences,
 * checking edits and showing summaries. The hosting activity first calls setActivity and
 * setToolbar, because several steps use the static activity and toolbar fields. Then
 * initSharedPreferences copies the values held by TrackerStateManager into SharedPreferences,
 * converting distances and speeds to display units, and initSharedPreferenceChanged fills in every
 * summary from that state. Each later edit goes through onSharedPreferenceChanged.
 * handlePrefChange checks the value and stores it, and only an accepted edit gets a new summary.
 * The nested fragments each load one XML screen, set the toolbar title and, for the general
 * screen, drop options that remote config switches off.
 */
package com.garlenix.android.tmt.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.WebViewActivity;
import com.garlenix.android.tmt.api.IPreferences;
import com.garlenix.android.tmt.drive.ConnectDriveActivity;
import com.garlenix.android.tmt.drive.sync.SyncUtils;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.UIHelper;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences implements IPreferences {

	private static final String LOGTAG = AppPreferences.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and every fragment; it is set only through
     * setActivity, and anything that uses it before then throws a NullPointerException.
     */
    private static PreferenceActivity mActivity = null;
    /**
     * setToolbarTitle skips the update while this is null, so fragments created before setToolbar
     * runs keep their old title.
     */
    protected static Toolbar mToolbar = null;
    /**
     * Chosen in the constructor: the release headers by default, the debug headers in a debug
     * build.
     */
    private int mPrefHeadersId;
    private Context mAppContext;
    private TrackerStateManager mTrackerStateMgr;
    /**
     * Holds the screen resources in a fixed order: general, track optimization and about, with the
     * debug screen appended only in a debug build.
     */
    private List<Integer> mPrefRecourceIds;

    /**
     * Holds the most recently constructed GeneralPrefs; every new instance overwrites it from its
     * constructor.
     */
    private static GeneralPrefs mGeneralPrefs = null;

	/**
	 * Loaded once in the constructor and reused for every button click, so a click that comes
	 * while it is still running restarts it.
	 */
	private Animation mBtnClickAnimation = null;

	static String getLogTag() {
    	return LOGTAG;
    }

    /**
     * Taken once when the class loads and shared by all fragments through getRemoteConfig.
     */
    private static FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

    static FirebaseRemoteConfig getRemoteConfig() {
        return mRemoteConfig;
    }

    /**
     * Screen for the track optimization values. Its edits are checked in handlePrefChange, which
     * rejects values that are not positive numbers.
     */
    public static class TrackOptimizationPrefs extends BasePrefFragment {
    	public TrackOptimizationPrefs() {
    		// The resource id is set in the constructor, so it is already in place when the base
    		// class's onCreate runs.
    		super.setRecourceId(R.xml.preferences_track_opt);
    	}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.headerTrackOptimizationTitle);
        }
    }

	/**
	 * General settings screen; it also wires the privacy link and refreshes the button row.
	 */
	public static class GeneralPrefs extends BasePrefFragment {

    	
    	public GeneralPrefs() {
    		super.setRecourceId(R.xml.preferences_general);
			// The system creates fragments again through this no-arg constructor, so every new
			// instance replaces the static reference.
			AppPreferences.setGeneralPrefs(this);
    	}

    	/**
    	 * findPreference returns null when a key is not on the inflated screen, so every step
    	 * checks for null first.
    	 */
    	private void init() {
            // init prefs
            ButtonPreference buttonPrefs = (ButtonPreference) findPreference("preferenceButtons");
            if(null != buttonPrefs) {
                buttonPrefs.refreshButtons();
            }
            
            AdsPreference adsPreference = (AdsPreference) findPreference("preferenceAds");
        	final Preference privacyLink = findPreference("pref_about_legal");

            if(null != privacyLink) {
            	privacyLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

    				public boolean onPreferenceClick(Preference preference) {
    					// The key is checked again, so the listener does nothing and returns false
    					// if it is attached to any other preference.
    					if(preference.getKey().equals("pref_about_legal")) {
    						Log.d(LOGTAG, "Privacy Link clicked -> open Privacy Statement Link ");
    						final String url = TrackMyTrip.getAppContext().getString(R.string.app_privacy_link);
    						Intent myIntent = new Intent(TrackMyTrip.getAppContext(), WebViewActivity.class);
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.title", TrackMyTrip.getAppContext().getString(R.string.about_privacy_link));
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.url", url);
    						// The intent is started from the application context, not from an
    						// Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
    						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						TrackMyTrip.getAppContext().startActivity(myIntent);

    						return true;
    					}
    					return false;
   					}
   				});
            }
    	}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.headerGeneralTitle);
            init();

            // remote config decides which optional settings are offered
            final FirebaseRemoteConfig rc = AppPreferences.getRemoteConfig();
            // Both flags are read through keys stored as string resources. Firebase's getBoolean
            // yields false when no value is known, which removes the option.
            final boolean showQuickCameraAccess = rc.getBoolean(getResources().getString(R.string.app_rc_support_quick_camera_access));
            final Preference pref = findPreference("pref_general_quick_camera_access");
            if(null != pref) {
                // The option is disabled before it is removed, so it stays inert if the removal
                // has no effect.
                pref.setEnabled(showQuickCameraAccess);
                if (!showQuickCameraAccess) {
                    getPreferenceScreen().removePreference(pref);
                }
            }

            final boolean showBlueSpot = rc.getBoolean(getString(R.string.app_rc_use_blue_spot_on_map));
            final Preference blueSpotPref = findPreference("pref_general_use_blue_spot");
            // Unlike quick camera access, this option is only removed and never disabled.
            if(null != blueSpotPref && !showBlueSpot) {
                getPreferenceScreen().removePreference(blueSpotPref);
            }
        }
		
	}

    /**
     * The about screen has three links, privacy, terms of service and licences. Each opens
     * WebViewActivity with the same title and URL extra keys that the general screen uses.
     */
    public static class AboutPrefs extends BasePrefFragment {
    	public AboutPrefs() {
    		super.setRecourceId(R.xml.preferences_about);
    	}
    	private void init() {
        	// init prefs
        	final Preference privacyLink = findPreference("pref_privacy_statement");

            if(null != privacyLink) {
            	privacyLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

    				public boolean onPreferenceClick(Preference preference) {
    					if(preference.getKey().equals("pref_privacy_statement")) {
    						Log.d(LOGTAG, "Privacy Link clicked -> open Privacy Statement Link ");
    						final String url = TrackMyTrip.getAppContext().getString(R.string.app_privacy_link);
    						Intent myIntent = new Intent(TrackMyTrip.getAppContext(), WebViewActivity.class);
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.title", TrackMyTrip.getAppContext().getString(R.string.about_privacy_link));
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.url", url);
    						// It is started through the fragment, so it runs inside the hosting
    						// activity's task and needs no NEW_TASK flag.
    						startActivity(myIntent);

    						return true;
    					}
    					return false;
   					}
   				});
            }

        	final Preference termsOfServiceLink = findPreference("pref_terms_of_service");

            if(null != termsOfServiceLink) {
            	termsOfServiceLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

    				public boolean onPreferenceClick(Preference preference) {
    					if(preference.getKey().equals("pref_terms_of_service")) {
    						Log.d(LOGTAG, "Terms Of Service Link clicked -> open Terms Of Service Link ");
    						final String url = TrackMyTrip.getAppContext().getString(R.string.app_tos_link);
    						Intent myIntent = new Intent(TrackMyTrip.getAppContext(), WebViewActivity.class);
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.title", getString(R.string.about_tos_link));
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.url", url);
    						startActivity(myIntent);

    						return true;
    					}
    					return false;
   					}
   				});
            }
   
        	final Preference licensesLink = findPreference("pref_licences");

            if(null != licensesLink) {
            	licensesLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

    				public boolean onPreferenceClick(Preference preference) {
    					if(preference.getKey().equals("pref_licences")) {
    						Log.d(LOGTAG, "Licenses Link clicked -> open Licenses Link ");
    						final String url = TrackMyTrip.getAppContext().getString(R.string.app_licences_link);
    						Intent myIntent = new Intent(TrackMyTrip.getAppContext(), WebViewActivity.class);
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.title", getString(R.string.about_license_link));
    						myIntent.putExtra("com.garlenix.android.tmtWEBVIEW.url", url);
    						startActivity(myIntent);
    					}
    					return false;
   					}
   				});
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.headerAboutTitle);
            init();
        }
    }
    
    /**
     * isValidPrefFragment accepts this screen only in a debug build.
     */
    public static class DebugPrefs extends BasePrefFragment {
        public DebugPrefs() {
            super.setRecourceId(R.xml.preferences_debug);
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.headerDebugTitle);
        }
    }

    /**
     * Builds the state manager used by every handler, then picks the header and screen resources
     * for the build type.
     */
    public AppPreferences(Context context) {
    	mAppContext = context;
    	mTrackerStateMgr = new TrackerStateManager(mAppContext);
    	mPrefHeadersId = R.xml.preference_headers_rel;
    	// Both debug checks must agree, so that a debug build gets the debug header list together
    	// with the debug screen in mPrefRecourceIds.
    	if(TrackMyTrip.isDebugVerison())
    		mPrefHeadersId = R.xml.preference_headers_dbg;
    	mPrefRecourceIds =  new ArrayList<Integer>();
    	mPrefRecourceIds.add(R.xml.preferences_general);
    	mPrefRecourceIds.add(R.xml.preferences_track_opt);
    	mPrefRecourceIds.add(R.xml.preferences_about);
    	if(TrackMyTrip.isDebugVerison())
    		mPrefRecourceIds.add(R.xml.preferences_debug);



		// Loaded with the application context, so it does not depend on setActivity having run.
		mBtnClickAnimation = AnimationUtils.loadAnimation(mAppContext, R.animator.image_click);

    }

	/**
	 * Builds the cache path plus its size. The integer division drops the fraction before the
	 * float conversion. For example, 6,000,000 / 1,048,576 gives 5, shown as "5.0 MBytes". This
	 * needs mActivity to be set. The map tile cache is the "tiles" folder in the cache dir.
	 */
	private String getTileCacheText() {
		File f = new File(mActivity.getCacheDir(), "tiles");
		String tmpPath = f.getAbsolutePath();
		long size = FileSystemUtils.getFolderSize(f)/(1024*1024);
		String sizeStr = String.valueOf(((float)size)) + " MBytes";
		String ret = tmpPath + "\n" + "(" + sizeStr +")";
		return ret;
		
	}

	/**
	 * Returns whether the new value is accepted. Only the tolerance and max speed branches can
	 * return false, and they do so after writing the previous value back. A null key or a key with
	 * no branch is accepted without touching any state. Each cast expects the value type its
	 * preference delivers: Boolean for switches, String for list and text fields, Integer for the
	 * colour.
	 */
	private boolean handlePrefChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		if (key == null)
			return true;

		if (key.equals("pref_general_screen_always_on")) {
			boolean scrOn = ((Boolean) newValue).booleanValue();
			// Each simple branch copies the new value into TrackerStateManager and then falls
			// through to the final return true.
			mTrackerStateMgr.setScreenOn(scrOn);
		}
		else if (key.equals("pref_general_show_path")) {
			boolean showPathOnline = ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setShowCurrentPathOnline(showPathOnline);
		}
		else if (key.equals("pref_general_connect_to_drive")) {
			// Turning the switch on only opens ConnectDriveActivity. Turning it off clears the
			// connection flag, folder id and account right away. The request code must match the
			// check in onActivityResult.
			boolean connectDrive = ((Boolean) newValue).booleanValue();
			if(connectDrive) {
        		// Show drive connection screen

				Intent loginIntent = new Intent(mActivity, ConnectDriveActivity.class);
				// The connect screen's result reaches the hosting activity, and onActivityResult
				// claims it by this request code.
				mActivity.startActivityForResult(loginIntent, ConnectDriveActivity.CONNECT_DRIVE_REQUEST_CODE);

			}
			else {
				// disconnect from Drive
				mTrackerStateMgr.setConnectedToDrive(false);
				// An empty string is written for folder id and account. setPreferenceSummary then
				// shows the placeholder account, and updateSyncDriveSummary shows the sync-off
				// text.
				mTrackerStateMgr.setDriveFolderId("");
				mTrackerStateMgr.setDriveAccount("");

			}
		}
		else if (key.equals("pref_general_drive_sync")) {
            boolean syncDrive = ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setDriveSync(syncDrive);
			// The flag is stored before SyncUtils is called, so the stored state already matches
			// when sync is switched on or off.
			handleSync(syncDrive);
        }
		else if (key.equals("pref_general_units")) {
			String units = (String) newValue;
			// List values arrive as strings and are parsed here. A value that is not a number
			// throws NumberFormatException, which is not caught in this branch.
			mTrackerStateMgr.setUnits(Integer.parseInt(units));	
		}
		else if (key.equals("pref_general_geocoordformat")) {
			String geoCoordFormat = (String) newValue;
			mTrackerStateMgr.setGeoCoordFormat(Integer.parseInt(geoCoordFormat));
		}
		else if (key.equals("pref_upload_locations")) {
			boolean uploadLocs = ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setUploadCurrentLocations(uploadLocs);	
		}		
		else if (key.equals("pref_track_opt_tolerance")) {
			String tolerance = (String) newValue;
			try {
				// The entry is in display units and only values above zero are stored, after
				// conversion to meters. "0", "-1" and "NaN" fail the test, while "abc" throws and
				// is caught. All of them reach the error path below.
				float toleranceFloat = Float.parseFloat(tolerance);
				if(toleranceFloat > 0) {	
					toleranceFloat = UnitsUtils.formatDistanceToMeter(mAppContext, toleranceFloat);
					mTrackerStateMgr.setReductionTolerance(toleranceFloat);
					return true;
				}
			}
			catch (NumberFormatException e) {
	    	}			
			// make sure UI/internal representation are consistent
			// update UI preference
			final String errMsg = mAppContext.getResources().getString(R.string.pref_track_opt_max_tolerance_value_error);
			UIHelper.showToastCentered(mAppContext, errMsg);
			// The stored preference string is rewritten with the last accepted tolerance converted
			// back to display units, so the field shows what TrackerStateManager actually holds.
			float toleranceFloat = mTrackerStateMgr.getReductionTolerance();
			toleranceFloat = UnitsUtils.formatDistanceFromMeter(mAppContext, toleranceFloat);
			preference.getSharedPreferences().edit().putString("pref_track_opt_tolerance",
	    			String.valueOf(toleranceFloat)).apply();
			// Returning false makes onSharedPreferenceChanged skip the summary update, so the
			// summary keeps the old value.
			return false;	
		}		
		else if (key.equals("pref_track_opt_max_speed")) {
			String maxSpeed = (String) newValue;
			try {
				// Same rule as the tolerance: only a positive speed in display units is accepted,
				// and it is stored in meters per second.
				float maxSpeedFloat = Float.parseFloat(maxSpeed);
				if(maxSpeedFloat > 0) {
					maxSpeedFloat = UnitsUtils.formatSpeedToMeterPerSec(mAppContext, maxSpeedFloat);
					mTrackerStateMgr.setMaxReasonableSpeed(maxSpeedFloat);					
					return true;
				}
			}
			catch (NumberFormatException e) {
	    	}
			
			// make sure UI/internal representation are consistent
			// update UI preference
			final String errMsg = mAppContext.getResources().getString(R.string.pref_track_opt_max_speed_value_error);
			UIHelper.showToastCentered(mAppContext, errMsg);
			float maxSpeedFloat = mTrackerStateMgr.getMaxReasonableSpeed();
			// The last accepted speed is converted back to display units before it is written over
			// the rejected string.
			maxSpeedFloat = UnitsUtils.formatSpeedFromMetersPerSec(mAppContext, maxSpeedFloat);
			preference.getSharedPreferences().edit().putString("pref_track_opt_max_speed",
	    			String.valueOf(maxSpeedFloat)).apply();
			return false;
		}
		else if (key.equals("pref_show_ads")) {
			boolean showAds = ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setShowAds(showAds);
		}
		else if (key.equals("pref_track_color")) {
			// The colour preference delivers an Integer, not a String, so it is cast directly.
			int trackColor = ((Integer) newValue).intValue();
			mTrackerStateMgr.saveTrackColor(trackColor);
		}
		else if (key.equals("pref_track_width")) {
			String trackWidth = (String) newValue;
			try {
				// The width is entered as text. A valid integer is stored as is.
				int trackWidthInt = Integer.parseInt(trackWidth);
				mTrackerStateMgr.saveTrackWidth(trackWidthInt);
			}
			catch (NumberFormatException e) {
				Toast.makeText(mAppContext,
						R.string.pref_error_wrong_format, Toast.LENGTH_SHORT)
						.show();
				preference
						.getSharedPreferences()
						.edit()
						.putString(
								"pref_track_width",
								String.valueOf(mTrackerStateMgr
										.getTrackWidth())).apply();
				// A bad width still returns true. The summary is refreshed from
				// TrackerStateManager rather than from newValue, so it shows the old width again.
				return true;
			}
		}
        else if (key.equals("pref_test_purchases")) {
            boolean testPurchases = ((Boolean) newValue).booleanValue();
            mTrackerStateMgr.setUseTestPurchases(testPurchases);
        }
        else if (key.equals("pref_fused_locations")) {
			boolean useFusedLocations= ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setUseFusedLocations(useFusedLocations);
		}
        else if (key.equals("pref_general_quick_camera_access")) {
            boolean enableQuickCameraAccess = ((Boolean) newValue).booleanValue();
            mTrackerStateMgr.setQuickCameraAccess(enableQuickCameraAccess);
        }
		else if (key.equals("pref_general_show_start_stop_marker")) {
			boolean showStartStopMarker = ((Boolean) newValue).booleanValue();
			mTrackerStateMgr.setShowStartStopMarker(showStartStopMarker);

		}
        else if (key.equals("pref_general_use_blue_spot")) {
            boolean useBlueSpot= ((Boolean) newValue).booleanValue();
            mTrackerStateMgr.setUseBlueSpotOnMap(useBlueSpot);
        }

		// Also reached by keys that have no branch, such as the ads preference's siblings on
		// screen that need no state change.
		return true;
	}

    /**
     * The argument only chooses between enabling and disabling sync through SyncUtils; nothing is
     * stored here.
     */
    private void handleSync(boolean open) {
        if (open) {
            // start syncing drive with local data
            SyncUtils.enableSync(mAppContext);
        } else {
            SyncUtils.disableSync(mAppContext);
        }
    }

	// write current state into preferences
	private void initConnectedDrivePrefs(SharedPreferences prefs) {
		// Mirrors the stored connection flag into the switch, so the switch matches even if the
		// connection was changed elsewhere.
		boolean connected = mTrackerStateMgr.getConnectedToDrive();
        prefs.edit().putBoolean("pref_general_connect_to_drive", connected)
				.apply();
	}
	
	private void initLocalExportPath(SharedPreferences prefs) {
		// Needs mActivity, so setActivity must run before initSharedPreferences.
		String path = TrackMyTrip.getApplicationPath(mActivity);
		prefs.edit().putString("pref_general_external_sd_path", path)
				.apply();
	}

	private void initOSMTileCachePath(SharedPreferences prefs) {
		// Stores the path and size text as a string. It uses mActivity through getTileCacheText,
		// so it too needs setActivity first.
		String path = getTileCacheText();
		prefs.edit().putString("pref_general_osm_map_tile_disk_cache_path", path)
				.apply();
	}
	
	// write current state into preferences, converted to the display units
	private void initTrackOptimizationPrefs(SharedPreferences prefs) {
		// TrackerStateManager keeps meters per second and meters. The text fields hold strings in
		// display units, and handlePrefChange converts them back when an edit arrives.
		float maxSpeed = mTrackerStateMgr.getMaxReasonableSpeed();
		maxSpeed = UnitsUtils.formatSpeedFromMetersPerSec(mAppContext, maxSpeed);
		prefs.edit().putString("pref_track_opt_max_speed",
    			String.valueOf(maxSpeed)).apply();
		float tolerance = mTrackerStateMgr.getReductionTolerance();
		tolerance = UnitsUtils.formatDistanceFromMeter(mAppContext, tolerance);
		prefs.edit().putString("pref_track_opt_tolerance",
    			String.valueOf(tolerance)).apply();
	}

	private void initTrackPrefs(SharedPreferences prefs) {
		// The colour is stored as an int for the colour preference. The width is stored as a
		// string because its field is edited as text and parsed in handlePrefChange.
		int color = mTrackerStateMgr.getTrackColor();
		prefs.edit().putInt("pref_track_color", color).apply();

        int width = mTrackerStateMgr.getTrackWidth();
   		prefs.edit().putString("pref_track_width", String.valueOf(width)).apply();
	}
	  
	/**
	 * A null email selects the no-email text. Otherwise "{0}" in the email text is replaced with
	 * the address.
	 */
	private void setErrorReportEmailPerferenceSummary(Preference preference, String email) {
		String summaryStr = mAppContext.getResources().getString(R.string.pref_error_report_acra_user_no_email_summary);
		if(null != email) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_error_report_acra_user_email_summary);
			summaryStr = summaryStr.replace("{0}", email);
		}
		preference.setSummary(summaryStr);
	}

	/**
	 * Format 0 is shown as DMS, 1 as decimal and 2 as DDM. Any other value returns early and
	 * leaves the previous summary in place.
	 */
	private void setGeoCoordFormatPerferenceSummary(Preference preference, int coordFormat) {
		String summaryStr = "";
		if(coordFormat == 0) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_geocoordformat_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_coordformat_dms));

		}
		else if(coordFormat == 1) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_geocoordformat_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_coordformat_decimal));
		}
		else if(coordFormat == 2) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_geocoordformat_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_coordformat_ddm));
		}
		else  {
			return;
		}
		preference.setSummary(summaryStr);
	}

	/**
	 * The account is put in place of "{0}" only when connected. The caller passes "NoAccount" when
	 * none is stored, so replace never gets a null.
	 */
	private void setGoogleDriveConnectivitySummary(Preference preference, boolean connected, String driveAccount) {
		String summaryStr = mAppContext.getResources().getString(R.string.pref_general_connect_to_drive_off);
		if(connected) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_connect_to_drive_on);
			summaryStr = summaryStr.replace("{0}", driveAccount);

		}
		preference.setSummary(summaryStr);
	}

	/**
	 * The value is in meters per second, and UnitsUtils formats it for display.
	 */
	private void setMaxReasonableSpeedPerferenceSummary(Preference preference, int units, float value) {
		String valueStr = UnitsUtils.formatSpeed(mAppContext, value, true);
		String summaryStr = mAppContext.getResources().getString(R.string.pref_track_opt_max_speed_summary);
		summaryStr = summaryStr.replace("{0}", valueStr);
		preference.setSummary(summaryStr);
	}

	/**
	 * A null objValue means the summary comes from stored state, as when the screen is first
	 * shown. A non-null value is the edit just accepted by handlePrefChange. Keys with no branch
	 * get no summary.
	 */
	private void setPreferenceSummary(Preference preference, Object objValue) {
		final String key =  preference.getKey();
		if (key.equals("pref_general_units")) {
			int units = mTrackerStateMgr.getUnits();
			if(objValue != null) {
				String unitsStr = (String) objValue;
				// On the change path handlePrefChange has already parsed this same string, so
				// reaching here means it is numeric.
				units = Integer.parseInt(unitsStr);
			}
			setUnitsPerferenceSummary(preference, units);
		}
		else if (key.equals("pref_general_geocoordformat")) {
			int format = mTrackerStateMgr.getGeoCoordFormat();
			if(objValue != null) {
				String formatStr = (String) objValue;
				format = Integer.parseInt(formatStr);
			}
			setGeoCoordFormatPerferenceSummary(preference, format);
		}
		else if (key.equals("pref_track_opt_tolerance")) {
			float tolerance = mTrackerStateMgr.getReductionTolerance();
			try {
				if(objValue != null) {
					String toleranceStr = (String) objValue;
					tolerance = Float.parseFloat(toleranceStr);		
					// The edit is converted to meters, so the summary formatter gets the same unit
					// as the stored tolerance.
					tolerance = UnitsUtils.formatDistanceToMeter(mAppContext, tolerance);
				}
				// A parse failure skips this call, leaving the summary as it was.
				setReductionTolerancePerferenceSummary(preference, mTrackerStateMgr.getUnits(), tolerance);
			}
			catch (NumberFormatException e) {
	    	}
		}
		else if (key.equals("pref_track_opt_max_speed")) {
			float maxSpeed = mTrackerStateMgr.getMaxReasonableSpeed();
			try {
				if(objValue != null) {
					String maxSpeedStr = (String) objValue;
					maxSpeed = Float.parseFloat(maxSpeedStr);		
					// The speed is converted to meters per second to match the unit
					// setMaxReasonableSpeedPerferenceSummary expects.
					maxSpeed = UnitsUtils.formatSpeedToMeterPerSec(mAppContext, maxSpeed);
				}
				setMaxReasonableSpeedPerferenceSummary(preference, mTrackerStateMgr.getUnits(), maxSpeed);
			}
			catch (NumberFormatException e) {
	    	}
		}
		else if (key.equals("pref_general_connect_to_drive")) {
			boolean connected = mTrackerStateMgr.getConnectedToDrive();
			String driveAccount = mTrackerStateMgr.getDriveAccount();

			if (driveAccount == null || driveAccount.equals("")) {
				// A placeholder for a missing or empty account, so the connected text always has
				// something in place of "{0}".
				driveAccount = "NoAccount";
			}

			if(objValue != null) {
				// The switch value wins over the stored flag. Right after switching on, the
				// account can still be the placeholder until the connect screen returns.
				connected = ((Boolean) objValue).booleanValue();
			}
			setGoogleDriveConnectivitySummary(preference, connected, driveAccount);
		}
		else if (key.equals("pref_general_drive_sync")) {
            // This summary depends only on whether an account is stored, not on the sync switch
            // value.
            updateSyncDriveSummary(preference);
        }

		else if (key.equals("acra.user.email")) {
			SharedPreferences sharedPreferences = preference.getSharedPreferences();
			String email = sharedPreferences.getString("acra.user.email", null);
			if(objValue != null) {
				// The new address is trimmed and an empty result becomes null. For example "  "
				// becomes "", then null, which shows the no-email text.
				String maxSpeedStr = ((String)objValue).trim();
				if(maxSpeedStr.equals(""))
					maxSpeedStr = null;
				email = maxSpeedStr;			
			}
			setErrorReportEmailPerferenceSummary(preference, email);			
		}
		else if (key.equals("pref_general_external_sd_path")) {
			// Worked out again on each call, rather than read from the value written in
			// initLocalExportPath.
			String tmpPath = TrackMyTrip.getApplicationPath(mActivity);
			preference.setSummary(tmpPath);			
		}
		else if (key.equals("pref_general_osm_map_tile_disk_cache_path")) {
			// The folder size is measured again on each call, so the summary follows the cache as
			// it changes.
			final String summary = getTileCacheText();
			preference.setSummary(summary);			
		}
		else if (key.equals("pref_track_width")) {
			// Read from TrackerStateManager, not from objValue. handlePrefChange has already
			// stored a valid width, or kept the old one on bad input.
			long trackWidth = mTrackerStateMgr.getTrackWidth();
			setTrackWidthSummary(preference, trackWidth);
		}
		else if (key.equals("pref_general_quick_camera_access")) {
			// These boolean summaries also read the state that handlePrefChange wrote just before.
			boolean quickCameraAccess = mTrackerStateMgr.hasQuickCameraAccess();
			setQuickCameraAccessSummary(preference, quickCameraAccess);
		}
		else if (key.equals("pref_general_show_start_stop_marker")) {
			boolean showStartStopMarker = mTrackerStateMgr.showShowStartStopMarker();
			setStartStopMarkerSummary(preference, showStartStopMarker);
		}
        else if (key.equals("pref_general_use_blue_spot")) {
            boolean useBlueSpot = mTrackerStateMgr.useBlueSpotOnMap();
            setUseBlueSpotSummary(preference, useBlueSpot);
        }
    }

    /**
     * Picks the on or off text straight from the flag, with no substitution.
     */
    private void setQuickCameraAccessSummary(Preference preference, boolean quickCameraAccess) {
        String summary = mAppContext.getResources().getString(R.string.pref_general_quick_camera_access_off);
        if (quickCameraAccess) {
            summary = mAppContext.getResources().getString(R.string.pref_general_quick_camera_access_on);
        }
        preference.setSummary(summary);
	}

	/**
	 * The value is in meters; UnitsUtils formats it for display.
	 */
	private void setReductionTolerancePerferenceSummary(Preference preference, int units, float value) {
		String valueStr = UnitsUtils.formatDistance(mAppContext, value, true);
		String summaryStr = mAppContext.getResources().getString(R.string.pref_track_opt_tolerance_summary);
		summaryStr = summaryStr.replace("{0}", valueStr);
		preference.setSummary(summaryStr);
	}

	private void setStartStopMarkerSummary(Preference preference, boolean showMarker) {
		String summaryStr = mAppContext.getResources().getString(R.string.pref_general_show_start_stop_marker_off);
		if(showMarker){
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_show_start_stop_marker_on);
		}
		preference.setSummary(summaryStr);
	}

	/**
	 * Static, so fragments can call it without an instance. It needs mActivity for the string
	 * lookup whenever a toolbar is set.
	 */
	public static void setToolbarTitle(int resourceId) {
        if (null != mToolbar) {
            mToolbar.setTitle(mActivity.getString(resourceId));
        }
    }

    /**
     * Called from the GeneralPrefs constructor. Package-private, so only classes in this package
     * can replace the reference.
     */
    static void setGeneralPrefs(GeneralPrefs generalPrefs) {
		mGeneralPrefs = generalPrefs;
	}

	private void setTrackWidthSummary(Preference preference, long value) {
		String summaryStr = mAppContext.getResources().getString(R.string.pref_track_width_summary);
		// The width number is put in place of "{0}"; width 5 gives the summary text with "5".
		summaryStr = summaryStr.replace("{0}", String.valueOf(value));
		preference.setSummary(summaryStr);		
	}
	/**
	 * Unit 0 is shown as metric, 1 as US and 3 as nautical. Value 2 and any other value return
	 * early and leave the summary unchanged.
	 */
	private void setUnitsPerferenceSummary(Preference preference, int units) {
		String summaryStr = "";
		if(units == 0) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_units_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_units_metric));

		}
		else if(units == 1) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_units_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_units_us1));
		}
		else if(units == 3) {
			summaryStr = mAppContext.getResources().getString(R.string.pref_general_units_summary);
			summaryStr = summaryStr.replace("{0}", mAppContext.getResources().getString(R.string.pref_general_units_nautical));
		}	
		else  {
			return;
		}
		preference.setSummary(summaryStr);
	}

    /**
     * Defaults to the on text and switches to the off text only when the flag is false.
     */
    private void setUseBlueSpotSummary(Preference preference, boolean useBlueSpot) {
        String summary = mAppContext.getResources().getString (R.string.pref_general_use_blue_spot_on_map_on);
        if (!useBlueSpot) {
            summary = mAppContext.getResources().getString
                    (R.string.pref_general_use_blue_spot_on_map_off);
        }
        preference.setSummary(summary);
    }

    private void startImageButtonClickAnimation(View v) {
		v.startAnimation(mBtnClickAnimation);
		// startNow runs the shared animation from its first frame now, even when it was already
		// attached to another view.
		mBtnClickAnimation.startNow();
	}

    private void updateSyncDriveSummary(Preference preference) {
        String driveAccount = mTrackerStateMgr.getDriveAccount();
        // Both null and "" count as no account, matching the check in setPreferenceSummary for the
        // connect switch.
        boolean accountAvailable = (null != driveAccount) && !"".equals(driveAccount);

        String summaryStr = mAppContext.getResources().getString(
                R.string.pref_general_drive_sync_off);
        if (accountAvailable) {
            // Unlike the other summaries, the account goes through a getString format argument
            // rather than "{0}" replacement.
            summaryStr = mAppContext.getResources().getString(
                    R.string.pref_general_drive_sync_on, driveAccount);
        }
        preference.setSummary(summaryStr);
    }

    @Override
    public int getPrefHeadersId() {
        // Set once in the constructor from the build type.
        return mPrefHeadersId;
    }

    @Override
    public List<Integer> getPrefRecourceIds() {
        // Returns the live list built in the constructor, not a copy.
        return mPrefRecourceIds;
    }

    @Override
    public void initSharedPreferenceChanged(List<Preference> prefs) {
        // Passes null for every preference, so each summary comes from TrackerStateManager rather
        // than from a pending edit.
        for (Preference pref : prefs) {
            setPreferenceSummary(pref, null);
        }
    }

    @Override
    public void initSharedPreferences(SharedPreferences sharedPreferences) {
        // Each step writes with apply. SharedPreferences updates its in-memory values at once and
        // writes to disk in the background, so screens read the new values straight away.
        initConnectedDrivePrefs(sharedPreferences);
        initTrackPrefs(sharedPreferences);
        initTrackOptimizationPrefs(sharedPreferences);
        // These two steps use mActivity, which is why setActivity has to come first.
        initLocalExportPath(sharedPreferences);
        initOSMTileCachePath(sharedPreferences);

        boolean useBlueSpotOnMap = mTrackerStateMgr.useBlueSpotOnMap();
        sharedPreferences.edit().putBoolean("pref_general_use_blue_spot", useBlueSpotOnMap)
                .apply();

        boolean showQuickCameraAccess = mTrackerStateMgr.hasQuickCameraAccess();
       sharedPreferences.edit().putBoolean("pref_general_quick_camera_access", showQuickCameraAccess)
                .apply();

        boolean showStartStopMarker = mTrackerStateMgr.showShowStartStopMarker();
        sharedPreferences.edit().putBoolean("pref_general_show_start_stop_marker", showStartStopMarker)
                .apply();

        boolean useFusedLocations = mTrackerStateMgr.useFusedLocations();
		sharedPreferences.edit().putBoolean("pref_fused_locations",  useFusedLocations)
				.apply();

    }

    @Override
    public boolean isValidPrefFragment(String fragment) {
        // Only the four nested fragment classes are accepted by name, and the debug one only in a
        // debug build. Any other name, or null, gives false.
        return GeneralPrefs.class.getName().equals(fragment)
                || TrackOptimizationPrefs.class.getName().equals(fragment)
                || AboutPrefs.class.getName().equals(fragment)
                || (TrackMyTrip.isDebugVerison() &&
                DebugPrefs.class.getName().equals(fragment));
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Claims the result of the Drive connection screen. The result is only handled when data
        // is present.
        if(requestCode == ConnectDriveActivity.CONNECT_DRIVE_REQUEST_CODE && null != data) {
            data.getIntExtra(ConnectDriveActivity.CONNECT_STATUS, ConnectDriveActivity.CONNECT_STATUS_FAILED);
            // Returns true to claim the result. A result with no data, or with another request
            // code, returns false and is left to the caller.
            return true;
        }

        return false;
    }

    @Override
    public void onPrefButtonClick(View v) {
        // Every click plays the animation when it is loaded. Only the rating and feedback buttons
        // then do anything more.
        int id = v.getId();
        if(null != mBtnClickAnimation) {
            startImageButtonClickAnimation(v);
        }
        if (id == R.id.ratingButton) {
            TrackMyTrip.startRating(mActivity);
        } else if (id == R.id.feedbackButton) {
            Resources res = mActivity.getResources();
            String url = res.getString(R.string.app_contact);
            // The contact address comes from a string resource and opens in the browser through
            // the activity.
            TrackMyTrip.openUrlInBrowser(mActivity, url);
        }
    }

    @Override
	public void onSharedPreferenceChanged(Preference preference,
			Object newValue) {
		// The summary is updated only when handlePrefChange accepts the value. Rejected tolerance
		// and speed edits keep their old summary.
		if (handlePrefChange(preference, newValue)) {
			setPreferenceSummary(preference, newValue);
		}
	}
    
	@Override
	public void setActivity(PreferenceActivity activity) {
		// A static field set from an instance method, so the latest call wins for every instance
		// and every fragment.
		mActivity = activity;
	}

	@Override
	public void setToolbar(Toolbar toolbar) {
		// Once set, fragment onCreate calls can change the title through setToolbarTitle.
		mToolbar = toolbar;
	}


}
