package de.lanribex.beacon.basis.main.action;

import de.lanribex.beacon.basis.beaconwrapper.Utils;

/**
 * How close a beacon must be for a proximity action: IMM (immediate), NEAR, FAR or UNK (any).
 */
public enum ProximityActionActivator {
    IMM,
    NEAR,
    FAR,
    UNK;

    /**
     * Matches the constant names ignoring case; "immediate" and "unknown" are accepted too.
     * Unknown or null values give UNK.
     */
    public static ProximityActionActivator fromString(String value) {
        if (value != null) {
            String v = value.trim();
            for (ProximityActionActivator a : values()) {
                if (a.name().equalsIgnoreCase(v)) {
                    return a;
                }
            }
            if (v.equalsIgnoreCase("immediate")) {
                return IMM;
            }
        }
        return UNK;
    }

    /**
     * IMM accepts only IMMEDIATE, NEAR accepts IMMEDIATE and NEAR, FAR every known proximity and
     * UNK every proximity.
     */
    public boolean proximityGoodEnough(Utils.Proximity p) {
        switch (this) {
            case IMM:
                return p == Utils.Proximity.IMMEDIATE;
            case NEAR:
                return p == Utils.Proximity.IMMEDIATE || p == Utils.Proximity.NEAR;
            case FAR:
                return p != null && p != Utils.Proximity.UNKNOWN;
            default:
                return true;
        }
    }
}
