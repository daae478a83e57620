package de.lanribex.beacon.basis.manager;

import de.lanribex.beacon.basis.BeaconObserver;

/**
 * Listener of a {@link BeaconList}: told when its list wins the scoring of the beacon managers and
 * asked whether it is out of sight once other beacons are seen.
 */
public interface BeaconListListener extends BeaconObserver {

    /**
     * The list was discovered (it has the highest score).
     *
     * @return true if the listener took the list
     */
    boolean onDiscover(BeaconList list);

    /**
     * @return true if the list may be released
     */
    boolean outOfSight(BeaconList list);

    /**
     * @return true while the listener wants discoveries
     */
    boolean doesListen();
}
