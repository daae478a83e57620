// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.configuration.ScanPeriod:
// a scan period setting; the simulated scan keeps it but times nothing.
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {

    /** Continuous scanning. */
    public static final ScanPeriod RANGING = new ScanPeriod();

    private ScanPeriod() {
    }
}
