/*
 * Gives a location listener a polling interval and a minimum distance that are both fixed at
 * construction; idle-time reports are ignored, so the values never change.
 */
package com.garlenix.android.tmt.service;

public class AbsoluteLocationListenerPolicy implements LocationListenerPolicy {
    private final long interval;
    private final long distance;

    public AbsoluteLocationListenerPolicy(long interval, long distance) {
        this.interval = interval;
        this.distance = distance;
    }

    @Override
    public long getDesiredPollingInterval() {
        return interval;
    }

    @Override
    public long getMinDistance() {
        return distance;
    }

    @Override
    public void updateIdleTime(long idleTimeMillis) {
        // Do nothing, interval and distance are fixed for this policy.
    }
}
