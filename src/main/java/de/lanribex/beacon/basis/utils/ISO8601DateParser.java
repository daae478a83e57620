/*
 * Turns an ISO 8601 date-time or plain date into a Date. It tries five SimpleDateFormat patterns
 * in turn, most detailed first, and returns the first one that consumes the whole trimmed string.
 */
package de.lanribex.beacon.basis.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses ISO 8601 date-times such as "2024-01-01T00:00:00Z", "2024-01-01T00:00:00.000+01:00"
 * or a plain date "2024-01-01".
 */
public final class ISO8601DateParser {

    private ISO8601DateParser() {
    }

    /**
     * Throws ParseException for null or anything that is not ISO 8601.
     */
    public static Date parse(String input) throws ParseException {
        if (input == null) {
            throw new ParseException("null", 0);
        }
        String s = input.trim();
        // "Z" means UTC; the pattern below reads "+00:00".
        if (s.endsWith("Z") || s.endsWith("z")) {
            s = s.substring(0, s.length() - 1) + "+00:00";
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            // A new strict formatter is made for each pattern on each call, so no formatter is
            // shared and out-of-range fields such as month 13 are rejected.
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            // Patterns without an offset read the time as UTC, not the device's zone.
            if (!p.contains("X")) {
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(s, pos);
            // A parse that stops early leaves pos short of the end. For example,
            // "2024-01-01T10:00" fails the offset and seconds patterns, and yyyy-MM-dd reads only
            // 10 of its 16 characters, so the method throws.
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw new ParseException("Not an ISO 8601 date: " + input, 0);
    }
}
