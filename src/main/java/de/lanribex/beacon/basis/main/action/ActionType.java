package de.lanribex.beacon.basis.main.action;

/**
 * Type of a configured action. The constant names are the JSON "type" values in upper case.
 */
public enum ActionType {
    PLACE,
    PROXIMITY
}
