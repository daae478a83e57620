// Stand-in for the kontakt.io SDK helper com.kontakt.sdk.android.cloud.util.StringUtils:
// only the member the app's ApiUtils calls.
package com.kontakt.sdk.android.cloud.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the text is not null and holds only printable ASCII characters (32 to 126). */
    public static boolean isAsciiPrintable(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 32 || c > 126) {
                return false;
            }
        }
        return true;
    }
}
