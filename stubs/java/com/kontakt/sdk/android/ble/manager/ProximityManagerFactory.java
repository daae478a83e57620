// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.ble.manager.ProximityManagerFactory:
// creates a proximity manager driven by SimulatedBeacons instead of a Bluetooth radio.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {

    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        return SimulatedBeacons.newManager();
    }
}
