// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.exception.ScanError:
// the parameter type of ScanStatusListener.onScanError; the simulated scan never fails.
package com.kontakt.sdk.android.ble.exception;

public class ScanError {
}
