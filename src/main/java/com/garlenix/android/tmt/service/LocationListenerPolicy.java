/*
 * Contract for a listening policy that takes idle time and yields a polling interval and minimum
 * distance.
 */
package com.garlenix.android.tmt.service;

public interface LocationListenerPolicy {
	void updateIdleTime(long time);
	long getDesiredPollingInterval();
	long getMinDistance();
}
