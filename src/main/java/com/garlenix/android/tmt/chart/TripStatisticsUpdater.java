package com.garlenix.android.tmt.chart;

import android.location.Location;

/**
 * Adds up distance and time of a trip location by location and keeps the moving averages of
 * elevation and speed, the same smoothing model.TrackStatistics uses.
 */
public class TripStatisticsUpdater {
    private static final int ELEVATION_SMOOTHING_FACTOR = 10;
    private static final int SPEED_SMOOTHING_FACTOR = 10;

    private final DoubleBuffer elevationBuffer = new DoubleBuffer(ELEVATION_SMOOTHING_FACTOR);
    private final DoubleBuffer speedBuffer = new DoubleBuffer(SPEED_SMOOTHING_FACTOR);

    private final long startTime;
    private long stopTime;
    private double totalDistance;

    /** The last location that counted as a move; distances are measured from it. */
    private Location lastMovingLocation;
    private Location lastLocation;

    public TripStatisticsUpdater(long startTime) {
        this.startTime = startTime;
        this.stopTime = startTime;
    }

    /**
     * Adds a location. A move shorter than minRecordingDistance meters is not counted yet: it adds
     * to the distance once a later location is far enough from the last counted one.
     * calculateCalorie and weight are taken for the callers' signature; no calories are kept.
     */
    public void addLocation(Location location, long minRecordingDistance, boolean calculateCalorie, double weight) {
        if (location.getTime() > stopTime) {
            stopTime = location.getTime();
        }

        if (location.hasAltitude()) {
            elevationBuffer.setNext(location.getAltitude());
        }

        if (lastMovingLocation == null) {
            if (location.hasSpeed()) {
                speedBuffer.setNext(location.getSpeed());
            }
            lastMovingLocation = location;
            lastLocation = location;
            return;
        }

        double movingDistance = lastMovingLocation.distanceTo(location);

        if (location.hasSpeed()) {
            speedBuffer.setNext(location.getSpeed());
        } else {
            // Without a reported speed, the speed since the previous location stands in.
            long interval = location.getTime() - lastLocation.getTime();
            if (interval > 0) {
                speedBuffer.setNext(lastLocation.distanceTo(location) / (interval / 1000.0));
            }
        }
        lastLocation = location;

        if (movingDistance < minRecordingDistance) {
            return;
        }

        totalDistance += movingDistance;
        lastMovingLocation = location;
    }

    public TripStatistics getTripStatistics() {
        return new TripStatistics(totalDistance, stopTime - startTime);
    }

    /** The average of the last elevations, in meters. */
    public double getSmoothedElevation() {
        return elevationBuffer.getAverage();
    }

    /** The average of the last speeds, in meters per second. */
    public double getSmoothedSpeed() {
        return speedBuffer.getAverage();
    }
}
