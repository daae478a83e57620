package de.lanribex.beacon.basis.main.config;

import java.util.Locale;

/**
 * Type of a resource set. The JSON values are the constant names in lower case
 * ("ag_media", "ag_media_select_header", "ag_ar"); anything else is OTHER.
 */
public enum ResourceSetType {
    AG_MEDIA,
    AG_MEDIA_SELECT_HEADER,
    AG_AR,
    OTHER;

    public static ResourceSetType fromString(String value) {
        if (value != null) {
            for (ResourceSetType t : values()) {
                if (t.name().equals(value.trim().toUpperCase(Locale.ROOT))) {
                    return t;
                }
            }
        }
        return OTHER;
    }
}
