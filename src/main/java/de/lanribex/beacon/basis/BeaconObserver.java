package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;

/**
 * Told about single beacons that are discovered or lost.
 */
public interface BeaconObserver
{
    void onDiscover(Beacon beacon);

    void onBeaconLost(Beacon beacon);
}
