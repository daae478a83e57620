package de.lanribex.beacon.basis.modul.multichallenge.model;

/**
 * The beacon of a challenge item: the device id from the config and the minor id it sends.
 */
public class BeaconDevice {

    private final int id;
    private final int minorId;

    public BeaconDevice(int id, int minorId) {
        this.id = id;
        this.minorId = minorId;
    }

    public int getId() {
        return id;
    }

    public int getMinorId() {
        return minorId;
    }
}
