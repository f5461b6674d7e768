/*
 * Ties a SlidingUpPanelLayout, found through the tracker view callbacks, to the toolbar, the two
 * map button groups, the recorder buttons and a SlidingStats view. The constructor runs
 * initSlidingPanel. That method creates the TrackerButtonsManager, then the SlidingStats object
 * and a slide listener, and finally collapses the panel. When the layout is missing, only the
 * buttons manager is built, and most stats methods just log a warning. The listener turns slide
 * offsets into visibility changes and turns each settled state into toolbar, button and stats
 * changes. It also keeps mSlidingPanelHidden in step, so hide and fromHiddenToCollapsed can test
 * the flag without asking the layout. The remaining public methods pass tracking events on to
 * SlidingStats.
 */
package com.garlenix.android.tmt.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.ITrackerViewCallbacks;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPanel {
    final private static String LOGTAG = SlidingPanel.class.getSimpleName();
    private ITrackerViewCallbacks          mTrackerView;
    private TrackerButtonsManager          mTrackerButtonsManager;
    private SlidingStats                   mSlidingTrackingStats;
    /**
     * Starts false. Only the HIDDEN handler sets it true, and the EXPANDED, COLLAPSED and ANCHORED
     * handlers set it false; DRAGGING leaves it alone.
     */
    private boolean                        mSlidingPanelHidden;
    private SlidingUpPanelLayout           mSlidingPanel;
    private LinearLayout                   mMapButtons;
    private RelativeLayout                 mMapButtons2;
	private Context                        mContext;

	public SlidingPanel(final Context context, ITrackerViewCallbacks trackerView) {
        mTrackerView = trackerView;
        mContext = context;
        initSlidingPanel();
    }

	private void initSlidingPanel() {
		Log.d(LOGTAG, "Initializing sliding panel");

		mSlidingPanel = (SlidingUpPanelLayout) mTrackerView.getLayoutById(R.id.sliding_layout);
        // Built before mSlidingTrackingStats exists, even when the panel layout is missing. If its
        // constructor restores a saved track, it calls initStats through
        // updateFABsAfterTrackCreation; that call finds no stats yet and only logs a warning.
        mTrackerButtonsManager = new TrackerButtonsManager(mContext, this, mTrackerView);
        mMapButtons = (LinearLayout) mTrackerView.getLayoutById(R.id.map_buttons);
        mMapButtons2 = (RelativeLayout) mTrackerView.getLayoutById(R.id.map_buttons2);

        if (mSlidingPanel != null) {
			mSlidingPanelHidden = false;
			// The hidden flag is a primitive and is passed by value, so later changes to the field
			// are not seen through this argument. The handlers below and initStats pass the state
			// on separately.
			mSlidingTrackingStats = new SlidingStats(mSlidingPanel, mSlidingPanelHidden);

            mSlidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                    Log.i(LOGTAG, "onPanelSlide, offset " + v);
                    // The offset thresholds work together. Above 0.2 the toolbar is hidden. The
                    // map buttons only end up GONE above 0.3, because the next check shows them
                    // again at or below 0.3. For example, v = 0.25 hides the toolbar but leaves
                    // both map button groups VISIBLE, while v = 0.35 hides both. Sliding back down
                    // never shows the toolbar here; only the collapsed and hidden handlers do.
                    if (v > 0.2) {
                        mTrackerView.hideToolbar();
                        if (mMapButtons != null) {
                            mMapButtons.setVisibility(View.GONE);
                        }
                        if(mMapButtons2 != null) {
                            mMapButtons2.setVisibility(View.GONE);
                        }
                    }
                    if(v > 0.3) {
                        if(mMapButtons != null) {
                            mMapButtons.setVisibility(View.GONE);
                        }
                        if(mMapButtons2 != null) {
                            mMapButtons2.setVisibility(View.GONE);
                        }
                    } else {
                        if(mMapButtons != null) {
                            mMapButtons.setVisibility(View.VISIBLE);
                        }
                        if(mMapButtons2 != null) {
                            mMapButtons2.setVisibility(View.VISIBLE);
                        }
                    }
                    // Both comparisons are strict, so at exactly 0.4 the recorder buttons keep
                    // whatever visibility they already had.
                    if (v > 0.4) {
                        mTrackerButtonsManager.hideRecorderButtons();
                    }
                    if (v < 0.4) {
                        mTrackerButtonsManager.showRecorderButtons();
                    }
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    Log.i(LOGTAG, "onPanelStateChanged: prevState=" + previousState.toString() + "  new=" + newState.toString());
                    // DRAGGING only logs. Each settled state updates the recorder buttons, the
                    // stats and the hidden flag, and every settled state except ANCHORED also sets
                    // the toolbar.
                    switch(newState) {
                        case EXPANDED:
                            onPanelExpanded(view);
                            break;
                        case COLLAPSED:
                            onPanelCollapsed(view);
                            break;
                        case ANCHORED:
                            onPanelAnchored(view);
                            break;
                        case HIDDEN:
                            onPanelHidden(view);
                            break;
                        case DRAGGING:
                            onPanelDragging(view);
                            break;
                    }
                }

                private void onPanelAnchored(View view) {
                    Log.i(LOGTAG, "onPanelAnchored");
                    mTrackerButtonsManager.showRecorderButtons();
                    mSlidingTrackingStats.setPanelToAnchoredState();
                    mSlidingPanelHidden = false;
                }

                private void onPanelCollapsed(View view) {
                    Log.i(LOGTAG, "onPanelCollapsed");
                    mTrackerView.showToolbar();
                    mTrackerButtonsManager.showRecorderButtons();
                    mSlidingTrackingStats.setPanelToCollapsedState();
                    mSlidingPanelHidden = false;
                }

                private void onPanelDragging(View view) {
                    Log.i(LOGTAG, "onPanelDragging");
                }

                private void onPanelExpanded(View view) {
                    Log.i(LOGTAG, "onPanelExpanded");
                    mTrackerView.hideToolbar();
                    mTrackerButtonsManager.hideRecorderButtons();
                    mSlidingTrackingStats.setPanelToExpandedState();
                    mSlidingPanelHidden = false;
                }

                // Unlike the collapsed handler, this hides the recorder buttons while showing the
                // toolbar, and it is the one place the hidden flag becomes true.
                private void onPanelHidden(View view) {
                    Log.i(LOGTAG, "onPanelHidden");
                    mTrackerView.showToolbar();
                    mTrackerButtonsManager.hideRecorderButtons();
                    mSlidingTrackingStats.setPanelToHiddenState();
                    mSlidingPanelHidden = true;
                }
            });

			// Runs after the listener is attached, so if the layout issues a state-change callback
			// for this collapse, the handlers above deal with it.
			setToInitialState();
			
		} else {
			Log.e(LOGTAG, "Sliding panel couldn't be initialized. Layout couldn't be found!");
		}
	}

	public void destroy() {
        if(mSlidingTrackingStats != null) {
            mSlidingTrackingStats.destroySlider();
        }
	}

	/**
	 * Decides from mSlidingPanelHidden, not from the layout's actual state. It does nothing until
	 * the HIDDEN handler has run at least once.
	 */
	public void fromHiddenToCollapsed() {
		if (isHidden()) mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

    /**
     * Unlike isHidden, this asks the layout directly.
     */
    public SlidingUpPanelLayout.PanelState getPanelState() {
        return mSlidingPanel.getPanelState();
    }

    public TrackerButtonsManager getTrackerButtonsManager() {
    	return mTrackerButtonsManager;
    }

	/**
	 * Like fromHiddenToCollapsed, this tests the flag kept by the listener. The flag only turns
	 * true once the HIDDEN callback arrives, so a second call made before then requests HIDDEN
	 * again.
	 */
	public void hide() {
		if (!isHidden()) mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	/**
	 * TrackerButtonsManager.updateFABsAfterTrackCreation calls this with true. The current hidden
	 * flag is passed along with the value.
	 */
	public void initStats(boolean initialState) {
		if(mSlidingTrackingStats != null) {
			mSlidingTrackingStats.setToInitialScreen(initialState, mSlidingPanelHidden);
		} else {
			Log.w(LOGTAG, "Statistics couldn't be initialized");	
		}
	}

	public boolean isHidden() {
		return mSlidingPanelHidden;
	}

	public void pauseStats() {
		if(mSlidingTrackingStats != null) {
			mSlidingTrackingStats.pausedTracking();
		} else {
			Log.w(LOGTAG, "Statistics couldn't be paused");	
		}
	}

    /**
     * Like destroy, this does nothing, and logs nothing, when the stats were never created.
     */
    public void reset() {
        if (mSlidingTrackingStats != null) {
            mSlidingTrackingStats.resetStatistics();
        }
    }

	/**
	 * Does nothing when the layout was not found. Otherwise it collapses the panel, makes it
	 * visible and requests a redraw.
	 */
	public void setToInitialState() {
		if (mSlidingPanel != null) {
			mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			mSlidingPanel.setVisibility(View.VISIBLE);
			mSlidingPanel.invalidate();
		}
	}

	public void startStats() {
		if(mSlidingTrackingStats != null) {
			mSlidingTrackingStats.startedTracking();
		} else {
			Log.w(LOGTAG, "Statistics couldn't be stared");	
		}	
	}

	public void startUpdateStatistics() {
		if(mSlidingTrackingStats != null) {
			mSlidingTrackingStats.startStatistics(mTrackerView);
		} else {
			Log.w(LOGTAG, "Statistics couldn't be updated with track");	
		}
	}

    public void stopStats(boolean state) {
        if(mSlidingTrackingStats != null) {
            mSlidingTrackingStats.stoppedTracking(state);
        } else {
            Log.w(LOGTAG, "Statistics couldn't be stopped");
        }
    }

	public void stopUpdateStatistics() {
		if(mSlidingTrackingStats != null) {
			mSlidingTrackingStats.stopStatistics();	
		} else {
			Log.w(LOGTAG, "Statistics couldn't be updated");	
		}
	}
}
