package de.lanribex.beacon.basis;

import java.util.List;

/**
 * Takes the range filters that are tested against every ranged beacon (see BMWrapper).
 */
public interface BeaconDiscoverEvent
{
    void addFilter(BaseRangeFilterInterface beaconRangeFilter);

    void removeFilter(BaseRangeFilterInterface beaconRangeFilter);

    void removeFilterList(List<BaseRangeFilterInterface> beaconWithrangeFilter);
}
