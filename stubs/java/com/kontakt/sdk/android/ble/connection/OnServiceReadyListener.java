// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.connection.OnServiceReadyListener:
// told when the proximity manager is connected to its (simulated) scan service.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();
}
