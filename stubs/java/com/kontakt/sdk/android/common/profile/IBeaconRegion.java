// Stand-in for the kontakt.io SDK type com.kontakt.sdk.android.common.profile.IBeaconRegion:
// an iBeacon region (identifier, proximity UUID, major, minor), only the members the app calls.
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconRegion {

    String getIdentifier();

    UUID getProximity();

    /** The major of the region, or -1 when the region takes any major. */
    int getMajor();

    /** The minor of the region, or -1 when the region takes any minor. */
    int getMinor();
}
