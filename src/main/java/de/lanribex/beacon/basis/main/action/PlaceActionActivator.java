package de.lanribex.beacon.basis.main.action;

/**
 * When a place action fires: on entering, on leaving or on both.
 */
public enum PlaceActionActivator {
    ENTER,
    EXIT,
    ENTEREXIT;

    /**
     * Matches the constant names ignoring case. Unknown or null values give ENTER.
     */
    public static PlaceActionActivator fromString(String value) {
        if (value != null) {
            for (PlaceActionActivator a : values()) {
                if (a.name().equalsIgnoreCase(value.trim())) {
                    return a;
                }
            }
        }
        return ENTER;
    }
}
