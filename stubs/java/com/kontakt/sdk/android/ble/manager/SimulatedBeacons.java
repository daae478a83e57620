// Part of the stand-in for the kontakt.io SDK (com.kontakt.sdk.android.ble.manager): there is no
// Bluetooth radio, so a test (or a try) hands the sightings and losses of iBeacons to this class.
// Every proximity manager from ProximityManagerFactory that is connected and scanning delivers them
// to its IBeaconListener for the first of its regions the beacon belongs to: the first sighting of
// a beacon as onIBeaconDiscovered, later sightings as onIBeaconsUpdated with all beacons seen in
// that region, a loss of a seen beacon as onIBeaconLost. Stopping the scan forgets the sightings.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimulatedBeacons {

    private static final List<Manager> managers = new ArrayList<>();

    private SimulatedBeacons() {
    }

    static synchronized ProximityManager newManager() {
        Manager manager = new Manager();
        managers.add(manager);
        return manager;
    }

    /** One advertisement of the iBeacon uuid/major/minor heard at the given distance (metres). */
    public static synchronized void sight(String uuid, int major, int minor, double distance) {
        SimulatedDevice device = new SimulatedDevice(UUID.fromString(uuid), major, minor, distance);
        for (Manager manager : new ArrayList<>(managers)) {
            manager.sight(device);
        }
    }

    /** The iBeacon uuid/major/minor is no longer heard. */
    public static synchronized void lose(String uuid, int major, int minor) {
        String key = key(UUID.fromString(uuid), major, minor);
        for (Manager manager : new ArrayList<>(managers)) {
            manager.lose(key);
        }
    }

    /** True while any proximity manager is connected and scanning. */
    public static synchronized boolean isScanning() {
        for (Manager manager : managers) {
            if (manager.scanning) return true;
        }
        return false;
    }

    /** The regions the scanning managers were asked for. */
    public static synchronized List<IBeaconRegion> scannedRegions() {
        List<IBeaconRegion> result = new ArrayList<>();
        for (Manager manager : managers) {
            if (manager.scanning) result.addAll(manager.regions);
        }
        return result;
    }

    /** Stops and disconnects every proximity manager and forgets all sightings (between tests). */
    public static synchronized void reset() {
        for (Manager manager : managers) {
            manager.scanning = false;
            manager.connected = false;
            manager.seen.clear();
        }
    }

    private static String key(UUID uuid, int major, int minor) {
        return uuid + ":" + major + ":" + minor;
    }

    private static boolean belongsTo(IBeaconRegion region, SimulatedDevice device) {
        return region.getProximity().equals(device.uuid)
                && (region.getMajor() == BeaconRegion.ANY || region.getMajor() == device.major)
                && (region.getMinor() == BeaconRegion.ANY || region.getMinor() == device.minor);
    }

    private static final class Manager implements ProximityManager, ProximityManager.Configuration, ProximityManager.Spaces {

        private final List<IBeaconRegion> regions = new ArrayList<>();
        private final Map<IBeaconRegion, LinkedHashMap<String, SimulatedDevice>> seen = new LinkedHashMap<>();
        private ScanStatusListener scanStatusListener;
        private IBeaconListener beaconListener;
        private boolean connected;
        private boolean scanning;

        void sight(SimulatedDevice device) {
            if (!scanning || beaconListener == null) return;
            for (IBeaconRegion region : regions) {
                if (belongsTo(region, device)) {
                    LinkedHashMap<String, SimulatedDevice> devices = seen.get(region);
                    if (devices == null) {
                        devices = new LinkedHashMap<>();
                        seen.put(region, devices);
                    }
                    boolean known = devices.containsKey(device.key);
                    devices.put(device.key, device);
                    if (known) {
                        beaconListener.onIBeaconsUpdated(new ArrayList<IBeaconDevice>(devices.values()), region);
                    } else {
                        beaconListener.onIBeaconDiscovered(device, region);
                    }
                    return;
                }
            }
        }

        void lose(String key) {
            if (!scanning || beaconListener == null) return;
            for (Map.Entry<IBeaconRegion, LinkedHashMap<String, SimulatedDevice>> entry : new ArrayList<>(seen.entrySet())) {
                SimulatedDevice device = entry.getValue().remove(key);
                if (device != null) {
                    beaconListener.onIBeaconLost(device, entry.getKey());
                }
            }
        }

        @Override
        public Configuration configuration() {
            return this;
        }

        @Override
        public Spaces spaces() {
            return this;
        }

        @Override
        public Configuration scanMode(ScanMode scanMode) {
            // The scan mode is ignored in this stub, unlike the kontakt.io SDK, which applies it
            // to the scan.
            return this;
        }

        @Override
        public Configuration deviceUpdateCallbackInterval(long intervalMillis) {
            // The interval is ignored here, so every repeated sighting reports onIBeaconsUpdated
            // at once, while the kontakt.io SDK spaces those calls by this interval.
            return this;
        }

        @Override
        public Configuration scanPeriod(ScanPeriod scanPeriod) {
            // The scan period is ignored, so this stub never calls onMonitoringCycleStart or
            // onMonitoringCycleStop on the scan status listener.
            return this;
        }

        @Override
        public Spaces iBeaconRegions(Collection<IBeaconRegion> newRegions) {
            synchronized (SimulatedBeacons.class) {
                regions.clear();
                regions.addAll(newRegions);
                seen.keySet().retainAll(regions);
            }
            return this;
        }

        @Override
        public void setScanStatusListener(ScanStatusListener listener) {
            scanStatusListener = listener;
        }

        @Override
        public void setIBeaconListener(IBeaconListener listener) {
            beaconListener = listener;
        }

        /** The simulated service is ready at once. */
        @Override
        public void connect(OnServiceReadyListener listener) {
            connected = true;
            if (listener != null) listener.onServiceReady();
        }

        @Override
        public void disconnect() {
            stopScanning();
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isScanning() {
            return scanning;
        }

        @Override
        public void startScanning() {
            if (!connected || scanning) return;
            scanning = true;
            if (scanStatusListener != null) scanStatusListener.onScanStart();
        }

        @Override
        public void stopScanning() {
            if (!scanning) return;
            scanning = false;
            seen.clear();
            if (scanStatusListener != null) scanStatusListener.onScanStop();
        }

        @Override
        public void restartScanning() {
            stopScanning();
            startScanning();
        }
    }

    private static final class SimulatedDevice implements IBeaconDevice {

        final UUID uuid;
        final int major;
        final int minor;
        final double distance;
        final String key;

        SimulatedDevice(UUID uuid, int major, int minor, double distance) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.distance = distance;
            this.key = key(uuid, major, minor);
        }

        @Override
        public UUID getProximityUUID() {
            return uuid;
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
        public double getDistance() {
            return distance;
        }

        @Override
        public String getUniqueId() {
            return major + "-" + minor;
        }

        @Override
        public String toString() {
            return "iBeacon{" + key + ", " + distance + " m}";
        }
    }
}
