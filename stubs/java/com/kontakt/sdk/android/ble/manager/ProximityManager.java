// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.manager.ProximityManager:
// connects to the scan service, scans the regions given through spaces() and reports iBeacons to
// its IBeaconListener. The stand-in has no radio: see SimulatedBeacons.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.Collection;

public interface ProximityManager {

    Configuration configuration();

    Spaces spaces();

    void setScanStatusListener(ScanStatusListener listener);

    void setIBeaconListener(IBeaconListener listener);

    void connect(OnServiceReadyListener listener);

    void disconnect();

    boolean isConnected();

    boolean isScanning();

    void startScanning();

    void stopScanning();

    void restartScanning();

    /** Scan settings, each setter returns the configuration for chaining. */
    interface Configuration {

        Configuration scanMode(ScanMode scanMode);

        Configuration deviceUpdateCallbackInterval(long intervalMillis);

        Configuration scanPeriod(ScanPeriod scanPeriod);
    }

    /** The regions to scan for. */
    interface Spaces {

        /** Replaces the scanned iBeacon regions. */
        Spaces iBeaconRegions(Collection<IBeaconRegion> regions);
    }
}
