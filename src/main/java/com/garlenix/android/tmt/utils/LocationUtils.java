/*
 * Thins and cleans GPS tracks made of android Location objects. reduce runs an iterative
 * Ramer–Douglas–Peucker simplification. It measures each point's distance to the chord between
 * kept endpoints with distanceToLineSegment. extend applies that reduction in chunks to a growing
 * track and re-checks the join between chunks. filter drops points that fail isValidLocation, or
 * that isPossibleNextLocation rejects for implying too high a speed from the last kept point. The
 * other helpers compute speeds and judge a fix's age or coordinates; every method is static and
 * the class holds no state beyond constants.
 */
package com.garlenix.android.tmt.utils;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class LocationUtils
{
    private static final String LOGTAG = "LocationUtils";

    /**
     * Fixes older than this many milliseconds (one minute) count as old in isLocationOld.
     */
    private static final long MAX_LOCATION_AGE_MS = 60000;

    /**
     * Tuning for filter: maxReasonableSpeed is the top speed, in meters per second, that
     * isPossibleNextLocation accepts between consecutive points.
     */
    public static class FilterValues {
        public float maxReasonableSpeed;
        public float reductionTolerance;
    }

    /**
     * Returns a new list of the points of locations that survive simplification with tolerance
     * epsilon in meters, in their original order; the input list is only read.
     */
    public static List<Location> reduce(List<Location> locations, double epsilon)
    {
        List<Location> results = new ArrayList<>();
        reduce(epsilon, locations, results);

        return results;
    }

    private static void reduce(double epsilon, List<Location> locations, List<Location> results)
    {
        // An empty track yields nothing, and results is left as it was.
        if (locations.size() < 1)
            return;

        Stack<int[]> stack = new Stack<>();
        // dists doubles as the keep mask: a nonzero entry means the point is kept. Both endpoints
        // are marked with 1 up front, so a track of one or two points is kept whole.
        double[] dists = new double[locations.size()];
        dists[0] = 1;
        dists[locations.size() - 1] = 1;

        // With three or more points, the stack holds index ranges still to be checked, in place of
        // recursion. Each popped range finds its inner point farthest from the chord between its
        // ends; a range with no inner point gives a max of 0 and is dropped.
        if (locations.size() > 2) {
            int[] stackVal = new int[]{0, locations.size() - 1};
            stack.push(stackVal);
            while (stack.size() > 0) {
                stackVal = stack.pop();
                double maxDist = 0;
                int maxDistIndex = 0;
                for (int i = stackVal[0] + 1; i < stackVal[1]; ++i) {
                    double dist = distanceToLineSegment(locations.get(i), locations.get(stackVal[0]), locations.get(stackVal[1]));
                    if (dist > maxDist) {
                        maxDist = dist;
                        maxDistIndex = i;
                    }
                }
                // If that point lies beyond epsilon, it is kept and both halves are queued.
                // Example: ends A and C with B 5 m off the line and epsilon 2 gives dists[1] = 5
                // and pushes {0,1} and {1,2}, which have no inner points, so A, B and C are kept;
                // with epsilon 10, B is dropped.
                if (maxDist > epsilon) {
                    dists[maxDistIndex] = maxDist;
                    int[] val0 = new int[]{stackVal[0], maxDistIndex};
                    stack.push(val0);
                    int[] val1 = new int[]{maxDistIndex, stackVal[1]};
                    stack.push(val1);
                }
            }
        }
        // Copies the kept points in input order.
        results.clear();
        int i = 0;
        for (Location location : locations) {
            if (dists[i] != (double) 0) {
                results.add(location);
            }
            ++i;
        }
    }

    private LocationUtils()
    {
    }

    /**
     * Distance in meters from candidate to the segment from start to end. u is the candidate's
     * projection onto the segment in flat latitude/longitude radian space: 0 at start, 1 at end.
     */
    private static double distanceToLineSegment(Location candidate, Location start, Location end)
    {
        // A zero-length segment reduces to the distance to that single point.
        if (start.getLatitude() == end.getLatitude() && start.getLongitude() == end.getLongitude()) {
            return end.distanceTo(candidate);
        } else {
            double startLat = start.getLatitude() * (Math.PI / 180);
            double startLng = start.getLongitude() * (Math.PI / 180);
            double endLat = end.getLatitude() * (Math.PI / 180);
            double endLng = end.getLongitude() * (Math.PI / 180);
            double candLat = candidate.getLatitude() * (Math.PI / 180);
            double candLng = candidate.getLongitude() * (Math.PI / 180);
            double dLat = endLat - startLat;
            double dLon = endLng - startLng;
            double u = ((candLat - startLat) * dLat + (candLng - startLng) * dLon) / (dLat * dLat + dLon * dLon);

            // Projections before start or past end clamp to the nearer endpoint.
            if (u <= 0) {
                return candidate.distanceTo(start);
            } else if (u >= 1) {
                return candidate.distanceTo(end);
            } else {
                // For an inner projection, both the candidate and the projected point are
                // expressed as degree offsets from start, and distanceTo measures between those
                // two offsets.
                Location point = new Location("");
                point.setLatitude(candidate.getLatitude() - start.getLatitude());
                point.setLongitude(candidate.getLongitude() - start.getLongitude());
                Location offset = new Location("");
                offset.setLatitude(u * (end.getLatitude() - start.getLatitude()));
                offset.setLongitude(u * (end.getLongitude() - start.getLongitude()));
                return point.distanceTo(offset);
            }
        }
    }

    /**
     * Reduces unreducedPoints and appends the result to extendPoints in place; both lists are
     * modified. The last two points of extendPoints move to the front of unreducedPoints, so the
     * join is simplified again. Example: [A,B,C] and [D,E] become [A] and [B,C,D,E]; if reduction
     * keeps B and E, extendPoints ends as [A,B,E] and [B,E] is returned.
     */
    public static List<Location> extend(List<Location> extendPoints, List<Location> unreducedPoints, double reducetolerance)
    {
        List<Location> results;
        if (extendPoints != null) {
            results = extendPoints;
            if (results.size() > 1) {
                // The two points are removed from results only after copying, because subList is a
                // view of results.
                unreducedPoints.addAll(0, results.subList(results.size() - 2, results.size()));
                results.remove(results.size() - 1);
                results.remove(results.size() - 1);
            } else if (results.size() == 1) {
                unreducedPoints.add(0, results.get(0));
                results.clear();
            }
        } else {
            // Without a list to extend, results is local and only the returned list carries the
            // output.
            results = new ArrayList<>();
        }

        List<Location> toKeepPoints = new ArrayList<>();
        // Two or fewer points are kept as they are, since reduce would keep both endpoints anyway.
        if (unreducedPoints.size() > 2) {
            LocationUtils.reduce(reducetolerance, unreducedPoints, toKeepPoints);
            results.addAll(toKeepPoints);
        } else {
            toKeepPoints.addAll(unreducedPoints);
            results.addAll(unreducedPoints);
        }
        return toKeepPoints;
    }

    /**
     * Removes, in place, invalid points and points that cannot be reached from the last kept point
     * at the allowed speed. previous advances only on kept points, so a lone outlier is judged
     * against the last accepted fix.
     */
    public static void filter(List<Location> results, FilterValues filterValues)
    {
        Location previous = null;
        Iterator<Location> iterator = results.iterator();
        while (iterator.hasNext()) {
            Location current = iterator.next();
            if (!isValidLocation(current) || previous != null && !isPossibleNextLocation(previous, current, filterValues)) {
                iterator.remove();
                continue;
            }
            previous = current;
        }
    }

    public static float getSpeedBetweenLocations(Location prev, Location next)
    {
        // Unreasonable location
        if(prev == null || next == null)
            return 0;

        // Speed calculation
        long time = (next.getTime() - prev.getTime()) / 1000;

        // Avoid division by 0
        if(time > 0) {
            // Distance is in meters over whole seconds, so the result is in meters per second.
            // Integer division truncates: 1500 ms becomes 1 s, while 800 ms becomes 0 and returns
            // 0, as do reversed timestamps.
            float distance = prev.distanceTo(next);
            return (distance / time);
        }

        // Unreasonable speed
        return 0;
    }

    /**
     * Invalid fixes count as old, as do fixes timestamped more than a minute before now.
     */
    public static boolean isLocationOld(Location location)
    {
        return !isValidLocation(location) || (System.currentTimeMillis() - location.getTime()) > MAX_LOCATION_AGE_MS;
    }

    /**
     * Accepts next unless the speed needed to reach it from prev exceeds the limit. The limit and
     * the measured speed pass through the same conversion, so they are compared in the same unit.
     */
    public static boolean isPossibleNextLocation(Location prev, Location next, FilterValues filterValues)
    {
        float maxSpeed = UnitsUtils.metersec2kmh(filterValues.maxReasonableSpeed);

        // Unreasonable location
        if(prev == null || next == null)
            return true;

        // No time has passed between the two locations: accept the "next" location
        if(next.getTime() - prev.getTime() <= 0)
            return true;

        // Speed calculation
        float time = (next.getTime() - prev.getTime()) / 1000f;
        // Time is in fractional seconds: 100 m in 2000 ms is 50 m/s, rejected when
        // maxReasonableSpeed is 40.
        float speed2save = UnitsUtils.metersec2kmh(next.distanceTo(prev) / time);

        // If the speed is unreasonable, the "next" location won't be saved
        return !(speed2save > maxSpeed);
    }

    /**
     * Requires latitude within ±90 and longitude within ±180, and rejects null and any fix whose
     * latitude or longitude is exactly zero.
     */
    public static boolean isValidLocation(Location location)
    {
        return (location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLatitude()) != 0 && Math.abs(location.getLongitude()) <= 180 && Math.abs(location.getLongitude()) != 0);
    }
}
