package de.lanribex.beacon.basis.beaconwrapper;

/**
 * Helpers for beacons.
 */
public class Utils {

    /**
     * How close a beacon is.
     */
    public enum Proximity {
        IMMEDIATE, NEAR, FAR, UNKNOWN
    }

    /**
     * Distances below 0.5 m are IMMEDIATE, below 3 m NEAR, others FAR; a negative distance is
     * UNKNOWN.
     */
    public static Proximity computeProximity(Beacon beacon) {
        double distance = beacon.getDistance();
        if (distance < 0) return Proximity.UNKNOWN;
        if (distance < 0.5) return Proximity.IMMEDIATE;
        if (distance < 3.0) return Proximity.NEAR;
        return Proximity.FAR;
    }
}
