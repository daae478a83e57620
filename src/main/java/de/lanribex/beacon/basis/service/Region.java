package de.lanribex.beacon.basis.service;

import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;

import java.util.List;
import java.util.Vector;

/**
 * One configured region with the state of its devices. The region is entered while at least one
 * of its devices is entered.
 */
public class Region {

    private final RegionConfig config;
    private final List<DeviceConfig> deviceConfigs = new Vector<DeviceConfig>();
    private final List<DeviceConfig> enteredDevices = new Vector<DeviceConfig>();

    public Region(RegionConfig regionConfig, BeaconConfig beaconConfig) {
        this.config = regionConfig;
        for (Integer deviceId : regionConfig.getDeviceIds()) {
            DeviceConfig device = beaconConfig.getDevice(deviceId);
            if (device != null) {
                deviceConfigs.add(device);
            }
        }
    }

    public Iterable<DeviceConfig> getDeviceConfigs() {
        return deviceConfigs;
    }

    public boolean isEntered() {
        return !enteredDevices.isEmpty();
    }

    /**
     * Marks the device as entered or left.
     */
    public void entered(boolean entering, DeviceConfig device) {
        if (entering) {
            if (!enteredDevices.contains(device)) {
                enteredDevices.add(device);
            }
        } else {
            enteredDevices.remove(device);
        }
    }

    public RegionConfig config() {
        return config;
    }
}
