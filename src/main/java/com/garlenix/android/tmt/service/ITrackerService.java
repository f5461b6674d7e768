/*
 * Operations a tracking service exposes: recording lifecycle of a track, live sharing, GPS start
 * and stop, and state queries.
 */
package com.garlenix.android.tmt.service;

public interface ITrackerService {

    long startNewTrack();
    void endCurrentTrack();
    void pauseCurrentTrack();
    void resumeCurrentTrack();
    void startLiveSharing();
    void stopLiveSharing(boolean from_handler);
    void switchLiveSharing();
    void startGps();
    void stopGps();
    boolean isRecording();
    boolean isPaused();
    boolean isSharing();
}
