// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.common.profile.IBeaconDevice:
// one iBeacon heard by the (simulated) scan, only the members the app's Beacon wrapper reads.
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconDevice {

    UUID getProximityUUID();

    int getMajor();

    int getMinor();

    /** Distance in metres. */
    double getDistance();

    String getUniqueId();
}
