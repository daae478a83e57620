// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves. Written from the
// app's calls: the tracker keeps and logs the hits it is given (nothing is sent) and drops them while
// opted out.
package org.matomo.sdk;

public enum QueryParams {
    SITE_ID("idsite"),
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar");

    private final String key;

    QueryParams(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
