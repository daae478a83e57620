// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves. Written from the
// app's calls: the tracker keeps and logs the hits it is given (nothing is sent) and drops them while
// opted out.
package org.matomo.sdk.extra;

import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;

import java.util.Map;
import java.util.TreeMap;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    /** A screen view; custom variables go to the screen scope ("cvar"). */
    public static class Screen {
        private final String path;
        private String title;
        private final Map<Integer, String[]> variables = new TreeMap<>();

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public Screen variable(int index, String name, String value) {
            variables.put(index, new String[]{name, value});
            return this;
        }

        public TrackMe build() {
            TrackMe trackMe = new TrackMe();
            trackMe.set(QueryParams.URL_PATH, path);
            trackMe.set(QueryParams.ACTION_NAME, title != null ? title : path);
            if (!variables.isEmpty()) {
                StringBuilder cvar = new StringBuilder("{");
                for (Map.Entry<Integer, String[]> e : variables.entrySet()) {
                    if (cvar.length() > 1) cvar.append(',');
                    cvar.append('"').append(e.getKey()).append("\":[")
                            .append(quote(e.getValue()[0])).append(',').append(quote(e.getValue()[1])).append(']');
                }
                trackMe.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, cvar.append('}').toString());
            }
            return trackMe;
        }

        private static String quote(String s) {
            return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }
}
