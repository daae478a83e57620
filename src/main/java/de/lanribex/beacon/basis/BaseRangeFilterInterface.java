package de.lanribex.beacon.basis;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

/**
 * A filter for the beacons of one proximity UUID, registered through BeaconDiscoverEvent.addFilter.
 */
public interface BaseRangeFilterInterface
{
    /**
     * The proximity UUID of the beacons this filter tests.
     */
    String getBeaconID();

    void testBeaconRegion(Beacon beacon);

    /**
     * The region to range for this filter.
     */
    Region buildRegion();
}
