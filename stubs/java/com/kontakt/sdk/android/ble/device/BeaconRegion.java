// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.device.BeaconRegion:
// an iBeacon region built with its Builder; equal by value. Major and minor not set take any value.
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.Objects;
import java.util.UUID;

public class BeaconRegion implements IBeaconRegion {

    /** Major or minor of a region that takes any value. */
    public static final int ANY = -1;

    private final String identifier;
    private final UUID proximity;
    private final int major;
    private final int minor;

    private BeaconRegion(String identifier, UUID proximity, int major, int minor) {
        this.identifier = identifier;
        this.proximity = proximity;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public UUID getProximity() {
        return proximity;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconRegion)) return false;
        BeaconRegion other = (BeaconRegion) o;
        return major == other.major && minor == other.minor && Objects.equals(identifier, other.identifier)
                && Objects.equals(proximity, other.proximity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, proximity, major, minor);
    }

    @Override
    public String toString() {
        return "BeaconRegion{" + identifier + ", " + proximity + ", major=" + major + ", minor=" + minor + "}";
    }

    public static class Builder {

        private String identifier;
        private UUID proximity;
        private int major = ANY;
        /**
         * No setter exists here, so minor always stays ANY; the kontakt.io Builder also offers
         * minor(int).
         */
        private int minor = ANY;

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder proximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public BeaconRegion build() {
            if (identifier == null || proximity == null) {
                throw new IllegalStateException("identifier and proximity are required");
            }
            return new BeaconRegion(identifier, proximity, major, minor);
        }
    }
}
