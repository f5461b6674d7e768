package com.garlenix.android.tmt.chart;

/**
 * The running totals of a trip as TripStatisticsUpdater has seen them so far.
 */
public class TripStatistics {
    private final double totalDistance;
    private final long totalTime;

    TripStatistics(double totalDistance, long totalTime) {
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
    }

    /** The distance covered, in meters. */
    public double getTotalDistance() {
        return totalDistance;
    }

    /** The time since the trip's start, in milliseconds. */
    public long getTotalTime() {
        return totalTime;
    }
}
