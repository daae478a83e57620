/*
 * Holds the identifier and the UUID, major and minor of one region as final fields, with equality
 * and hashing over all four; a null part matches only null.
 */
package de.lanribex.beacon.basis.beaconwrapper;

import java.util.Objects;

/**
 * The app's iBeacon region. UUID, major and minor may be null where a region takes any value.
 * Regions are equal by value.
 */
public class Region {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;
        Region other = (Region) o;
        // The identifier is part of equality, so regions with the same UUID, major and minor but
        // different identifiers are not equal.
        return Objects.equals(identifier, other.identifier) && Objects.equals(proximityUUID, other.proximityUUID)
                && Objects.equals(major, other.major) && Objects.equals(minor, other.minor);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal regions collide as hash sets
        // and maps require.
        return Objects.hash(identifier, proximityUUID, major, minor);
    }

    @Override
    public String toString() {
        return "Region{" + identifier + ", " + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
