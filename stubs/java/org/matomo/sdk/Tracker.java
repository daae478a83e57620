// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves. Written from the
// app's calls: the tracker keeps and logs the hits it is given (nothing is sent) and drops them while
// opted out.
package org.matomo.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private static final String TAG = "MatomoTracker";

    private final String apiUrl;
    private final int siteId;
    private boolean optOut = false;
    private final List<TrackMe> hits = new ArrayList<>();

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public boolean isOptOut() {
        return optOut;
    }

    public Tracker track(TrackMe trackMe) {
        if (optOut) {
            Log.i(TAG, "opted out, dropped: " + trackMe);
            return this;
        }
        trackMe.set(QueryParams.SITE_ID, String.valueOf(siteId));
        synchronized (hits) {
            hits.add(trackMe);
        }
        Log.i(TAG, apiUrl + trackMe);
        return this;
    }

    /** The hits kept so far. */
    public List<TrackMe> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
