package de.lanribex.beacon.basis.main.config;

import java.util.Locale;

/**
 * Kind of a resource item. toString gives the JSON key the value is stored under: "file", "url"
 * or "text".
 */
public enum ResourceItemType {
    FILE,
    URL,
    TEXT;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
