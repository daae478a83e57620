/*
 * Groups device ids under one region id; addDeviceID appends to a Vector, so duplicates are kept
 * and getDeviceIds returns that live list in insertion order.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;
import java.util.Vector;

/**
 * A region: a group of beacon devices (by device id).
 */
public class RegionConfig {

    private final int id;
    private final List<Integer> deviceIds = new Vector<Integer>();

    public RegionConfig(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void addDeviceID(int deviceId) {
        deviceIds.add(deviceId);
    }

    public List<Integer> getDeviceIds() {
        return deviceIds;
    }
}
