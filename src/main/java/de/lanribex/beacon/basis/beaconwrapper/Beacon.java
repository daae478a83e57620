package de.lanribex.beacon.basis.beaconwrapper;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.Locale;

/**
 * The app's copy of one iBeacon heard by the Kontakt SDK. Beacons are equal when UUID, major and
 * minor are equal; the UUID is kept in lower case like the UUIDs of the config.
 */
public class Beacon {

    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final double distance;
    private final String uniqueId;

    public Beacon(IBeaconDevice device) {
        proximityUUID = device.getProximityUUID().toString().toLowerCase(Locale.ROOT);
        major = device.getMajor();
        minor = device.getMinor();
        distance = device.getDistance();
        uniqueId = device.getUniqueId();
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * Distance in metres.
     */
    public double getDistance() {
        return distance;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Utils.Proximity getProximity() {
        return Utils.computeProximity(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Beacon)) return false;
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor && proximityUUID.equals(other.proximityUUID);
    }

    @Override
    public int hashCode() {
        return (proximityUUID.hashCode() * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return "Beacon{" + proximityUUID + ", major=" + major + ", minor=" + minor + ", distance=" + distance + "}";
    }
}
