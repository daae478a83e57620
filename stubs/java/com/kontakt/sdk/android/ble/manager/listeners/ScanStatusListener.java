// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener:
// told when the (simulated) scan starts and stops.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.ble.exception.ScanError;

public interface ScanStatusListener {

    void onScanStart();

    void onScanStop();

    void onScanError(ScanError error);

    void onMonitoringCycleStart();

    void onMonitoringCycleStop();
}
