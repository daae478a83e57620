// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves. Written from the
// app's calls: the tracker keeps and logs the hits it is given (nothing is sent) and drops them while
// opted out.
package org.matomo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** One hit: query parameters and their values. */
public class TrackMe {

    private final Map<QueryParams, String> params = new LinkedHashMap<>();

    /** A null value removes the parameter. */
    public TrackMe set(QueryParams key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    public String get(QueryParams key) {
        return params.get(key);
    }

    /** The hit as a query string, e.g. "?idsite=1&rec=1&action_name=a/b". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("?rec=1");
        for (Map.Entry<QueryParams, String> e : params.entrySet()) {
            sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
