/*
 * Manages the floating action buttons of the tracker screen. It finds them through the tracker
 * view callbacks, sizes them by screen width, wires each click to a callback method, and switches
 * their visibility to match the tracking status. initFABs chooses the starting layout from four
 * things: the saved track id, whether a current track exists, whether the tracker is active, and
 * the current status. The constructor then applies showRecorderButtons on top of that.
 * SlidingPanel calls hideRecorderButtons and showRecorderButtons as the panel moves, and three of
 * the update methods also set the tracking status on the callbacks, so status and buttons change
 * together. The real-time share button appears only when RealTimeSharer reports that online
 * sharing is possible.
 */
package com.garlenix.android.tmt.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip.TRACKING_STATUS;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.ITrackerViewCallbacks;
import com.garlenix.android.tmt.rtt.RealTimeSharer;

public class TrackerButtonsManager {
    final private static String LOGTAG = TrackerButtonsManager.class.getSimpleName();
    private SlidingPanel                        mSlidingPanel;
    private ITrackerViewCallbacks               mTrackerView;
    /**
     * Built from the application context. It supplies the saved track id, whether the tracker is
     * active and whether quick camera access is on.
     */
    private final TrackerStateManager           mTrackerStateMgr;
    private LinearLayout                        mTrackerButtonsLayout;
    private FloatingActionButton                mFABCenter;
    private FloatingActionButton                mFABCamera;
    private FloatingActionButton                mFABSetPOI;
    private FloatingActionButton                mFABStartRecording;
    private FloatingActionButton                mFABPauseRecording;
    private FloatingActionButton                mFABStopRecording;
    private FloatingActionButton                mFABCreateTrack;
    private FloatingActionButton                mFABRtt;
    private Context                             mContext;
    /**
     * Recomputed at the start of each initFABs run. When true, every button that is found gets
     * SIZE_MINI instead of SIZE_NORMAL.
     */
    private boolean                             mSmallScreen = false;

    public TrackerButtonsManager(Context context, SlidingPanel panel, ITrackerViewCallbacks trackerView) {
        mTrackerView = trackerView;
        mContext = context;
        // Created before initFABs runs, because initFABs reads the saved track and tracker state
        // from it.
        mTrackerStateMgr = new TrackerStateManager(mContext.getApplicationContext());
        mSlidingPanel = panel;
        initFABs();
        // Runs after initFABs, so its status-based choices override what the initFABs branch set
        // for the buttons it touches.
        showRecorderButtons();
    }

    /**
     * Compares the raw pixel width from the system display metrics, not density-independent units.
     * A screen 719 px wide counts as small; a 720 px screen does not.
     */
    private boolean checkSmallScreen() {
        int screenWidth = getScreenWidth();
        if(screenWidth < 720) {
            return true;
        }
        return false;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

	/**
	 * Has no null check, unlike hideRecorderButtons, so initFABs must have found the tracker
	 * buttons layout first.
	 */
	public void hideButtons() {
		mTrackerButtonsLayout.setVisibility(View.GONE);
	}

	/**
	 * Makes the center button visible while hiding the tracker buttons layout. It expects the
	 * center button to have been found whenever the layout was.
	 */
	public void hideRecorderButtons() {
		if (mTrackerButtonsLayout != null) {
			mFABCenter.setVisibility(View.VISIBLE);
			mTrackerButtonsLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Each run re-reads the screen width, looks up every button again and sets new click
	 * listeners, which replace any earlier ones. When the tracker buttons layout is missing, no
	 * button is looked up and the fields keep their previous values.
	 */
	public void initFABs() {
        mSmallScreen = checkSmallScreen();

		mTrackerButtonsLayout = (LinearLayout) mTrackerView.getLayoutById(R.id.fab_tracker_buttons);

		if (mTrackerButtonsLayout != null) {
            mFABStartRecording = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_start_recording);
            if (mFABStartRecording != null){
                if(mSmallScreen) {
                    mFABStartRecording.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABStartRecording.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                // Each listener only forwards the click to one callback method; none of them
                // changes button visibility itself.
                mFABStartRecording.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTrackerView.onStartTracking();
                    }
                });
            }

            mFABStopRecording = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_stop_recording);
            if (mFABStopRecording != null) {
                if(mSmallScreen) {
                    mFABStopRecording.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABStopRecording.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABStopRecording.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTrackerView.showStopTrackingDialog(view);
                    }
                });
            }

            mFABPauseRecording = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_pause_recording);
            if (mFABPauseRecording != null) {
                if(mSmallScreen) {
                    mFABPauseRecording.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABPauseRecording.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABPauseRecording.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTrackerView.onPauseTracking();
                    }
                });
            }

            mFABCreateTrack = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_create);
            if (mFABCreateTrack != null) {
                if(mSmallScreen) {
                    mFABCreateTrack.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABCreateTrack.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABCreateTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackerView.onNewTrack(v);
                    }
                });
            }

            mFABCenter = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_center);
            if (mFABCenter != null) {
                if(mSmallScreen) {
                    mFABCenter.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABCenter.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackerView.onGotoCurrentLocation(v);
                    }
                });
            }

            mFABCamera = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_camera);
            if (mFABCamera != null) {
                if(mSmallScreen) {
                    mFABCamera.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABCamera.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackerView.onOpenCamera();
                    }
                });
            }

            mFABSetPOI = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_setpoi);
            if (mFABSetPOI != null) {
                if(mSmallScreen) {
                    mFABSetPOI.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABSetPOI.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABSetPOI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackerView.onSetMarkerPressed(v);
                    }
                });
            }

            mFABRtt = (FloatingActionButton) mTrackerView.getLayoutById(R.id.action_button_rtt);
            if (mFABRtt != null) {
                if(mSmallScreen) {
                    mFABRtt.setSize(FloatingActionButton.SIZE_MINI);
                }
                else {
                    mFABRtt.setSize(FloatingActionButton.SIZE_NORMAL);
                }

                mFABRtt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTrackerView.onRtSharePressed(v);
                    }
                });
            }

			// The branch below chooses the starting layout. A saved id of 0 or a null current
			// track gives the initial screen. Otherwise the track buttons are shown first and then
			// refined: an active tracker gives the recording layout, a PAUSED or CREATED status
			// gives the ready layout, and anything else gives the initial screen. For example, id
			// 5 with a track present, an inactive tracker and status PAUSED leaves start and stop
			// visible and pause GONE.
			long savedTrackId = mTrackerStateMgr.getCurrentTrackId();
			TRACKING_STATUS status = mTrackerView.getTrackingStatus();

			if (savedTrackId != 0 && mTrackerView.getCurrentTrack() != null) {
			    updateFABsAfterTrackCreation();
				if (mTrackerStateMgr.isTrackerActive()) {
					updateFABsIsRecording();
				} else {
					if (status == TRACKING_STATUS.PAUSED || status == TRACKING_STATUS.CREATED) {
						updateFABsReadyForRecording(status);
					} else {
						updateFABsInitialScreen();
					}
				}
			} else {
                updateFABsInitialScreen();
			}

            mTrackerButtonsLayout.invalidate();

		} else {
			Log.e(LOGTAG, "Tacker Buttons couldn't be initialized. Layout couldn't be found!");
		}
	}

    /**
     * Only checks that the map buttons layout can be found and logs an error when it cannot; it
     * changes no view.
     */
    public void setFABLayout() {
        LinearLayout layout = (LinearLayout) mTrackerView.getLayoutById(R.id.map_buttons);

        if (layout == null) {
            Log.e(LOGTAG, "Map Control Buttons couldn't be initialized. Layout couldn't be found!");
        }
    }

    /**
     * Has the same precondition as hideButtons: the tracker buttons layout must have been found.
     */
    public void showButtons() {
        mTrackerButtonsLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Called from the constructor, and from SlidingPanel when the slide offset drops below 0.4 or
	 * the panel settles anchored or collapsed. The status is read from the callbacks at each
	 * check. No branch touches the camera or real-time share buttons, and the layout itself is
	 * made visible at the end.
	 */
	public void showRecorderButtons() {
		if (mTrackerButtonsLayout != null) {
			// While STARTED, the start button is left as last set; while PAUSED or CREATED, the
			// pause button is. Center goes INVISIBLE, which keeps its space in the layout.
			if (mTrackerView.getTrackingStatus() == TRACKING_STATUS.STARTED) {
				mFABStopRecording.setVisibility(View.VISIBLE);
				mFABPauseRecording.setVisibility(View.VISIBLE);
				mFABSetPOI.setVisibility(View.VISIBLE);
				mFABCreateTrack.setVisibility(View.GONE);
				mFABCenter.setVisibility(View.INVISIBLE);
			} else {
				// Any status other than STARTED, PAUSED or CREATED takes the inner else branch.
				// Among the buttons it sets, that leaves only create and center visible.
				if (mTrackerView.getTrackingStatus() == TRACKING_STATUS.PAUSED
						|| mTrackerView.getTrackingStatus() == TRACKING_STATUS.CREATED) {
					mFABStartRecording.setVisibility(View.VISIBLE);
					mFABStopRecording.setVisibility(View.VISIBLE);
					mFABSetPOI.setVisibility(View.VISIBLE);
					mFABCreateTrack.setVisibility(View.GONE);
				} else {
					mFABStopRecording.setVisibility(View.GONE);
					mFABPauseRecording.setVisibility(View.GONE);
					mFABSetPOI.setVisibility(View.GONE);
					mFABCreateTrack.setVisibility(View.VISIBLE);
				}
				mFABCenter.setVisibility(View.VISIBLE);
			}

			mTrackerButtonsLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Makes the layout visible, shows the track buttons and starts the stats with initialState
     * true. It neither sets the tracking status nor touches the center and camera buttons.
     * initFABs always follows it with one of the other update methods, which settles those.
     */
    public void updateFABsAfterTrackCreation() {
        if (mTrackerButtonsLayout != null) {
            mTrackerButtonsLayout.setVisibility(View.VISIBLE);
            mFABSetPOI.setVisibility(View.VISIBLE);
            mFABCreateTrack.setVisibility(View.GONE);
            mFABStartRecording.setVisibility(View.VISIBLE);
            mFABStopRecording.setVisibility(View.VISIBLE);
            mFABPauseRecording.setVisibility(View.GONE);
            updateRtSharerBtnVisibility(View.VISIBLE);
            // Reaches SlidingPanel.initStats, which only logs a warning if the stats object has
            // not been created yet.
            mSlidingPanel.initStats(true);
        }
    }

    /**
     * Forces the status to STOPPED, so reaching this from initFABs overwrites whatever status the
     * callbacks held. Without quick camera access the camera button becomes INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    public void updateFABsInitialScreen() {
        if (mTrackerButtonsLayout != null) {
            mTrackerView.setTrackingStatus(TRACKING_STATUS.STOPPED);
            mFABStartRecording.setVisibility(View.GONE);
            mFABStopRecording.setVisibility(View.GONE);
            mFABPauseRecording.setVisibility(View.GONE);
            mFABSetPOI.setVisibility(View.GONE);
            mFABCreateTrack.setVisibility(View.VISIBLE);
            mFABCenter.setVisibility(View.VISIBLE);
            if (mTrackerStateMgr.hasQuickCameraAccess()) {
                mFABCamera.setVisibility(View.VISIBLE);
            }else {
                mFABCamera.setVisibility(View.INVISIBLE);
            }
            updateRtSharerBtnVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets STARTED before the layout check, so the status changes even when the buttons were never
     * found. The center button goes INVISIBLE, keeping its space while the pause and stop buttons
     * are shown.
     */
    public void updateFABsIsRecording() {
        mTrackerView.setTrackingStatus(TRACKING_STATUS.STARTED);
        if (mTrackerButtonsLayout != null) {
            updateRtSharerBtnVisibility(View.VISIBLE);
            mFABStartRecording.setVisibility(View.GONE);
            mFABStopRecording.setVisibility(View.VISIBLE);
            mFABPauseRecording.setVisibility(View.VISIBLE);
            if (mTrackerStateMgr.hasQuickCameraAccess()) {
                mFABCamera.setVisibility(View.VISIBLE);
            }else {
                mFABCamera.setVisibility(View.INVISIBLE);
            }
            mFABSetPOI.setVisibility(View.VISIBLE);
            mFABCreateTrack.setVisibility(View.GONE);
            mFABCenter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * initFABs uses this for PAUSED and CREATED. The given status is stored before the layout
     * check, so it is recorded even when the buttons were never found.
     */
    public void updateFABsReadyForRecording(TRACKING_STATUS status) {
        mTrackerView.setTrackingStatus(status);
        if (mTrackerButtonsLayout != null) {
            updateRtSharerBtnVisibility(View.VISIBLE);
            mFABPauseRecording.setVisibility(View.GONE);
            mFABStartRecording.setVisibility(View.VISIBLE);
            mFABStopRecording.setVisibility(View.VISIBLE);
            mFABSetPOI.setVisibility(View.VISIBLE);
            mFABCreateTrack.setVisibility(View.GONE);
            mFABCenter.setVisibility(View.VISIBLE);
            if (mTrackerStateMgr.hasQuickCameraAccess()) {
                mFABCamera.setVisibility(View.VISIBLE);
            }else {
                mFABCamera.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only View.VISIBLE can show the button. Any other value, INVISIBLE included, gives GONE, and
     * so does online sharing not being possible. For example, passing INVISIBLE while sharing is
     * possible still yields GONE. When the button is shown, its icon reflects whether sharing is
     * active. mFABRtt must have been found by initFABs.
     */
    public void updateRtSharerBtnVisibility(int visible) {
        if (RealTimeSharer.getInstance(mContext).isOnlineSharingPossible() && visible == View.VISIBLE) {
            if (RealTimeSharer.getInstance(mContext).isSharingActive()) {
                mFABRtt.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_rt_share));
            } else {
                mFABRtt.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_rt_share_off));
            }
            mFABRtt.setVisibility(View.VISIBLE);
        } else {
            mFABRtt.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the icon, never visibility, so a share button that is GONE stays GONE.
     */
    public void updateRtSharerIcon() {
        if (RealTimeSharer.getInstance(mContext).isSharingActive()) {
            mFABRtt.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_rt_share));
        } else {
            mFABRtt.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_rt_share_off));
        }
    }
}
