// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.configuration.ScanMode:
// the scan mode setting the app passes; the simulated scan ignores it.
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_LATENCY
}
