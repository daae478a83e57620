/*
 * Choice of AR detection mode stored per ResourceItem, defaulting there to IMAGE_TRIGGER.
 */
package de.lanribex.beacon.basis.main.config;

public enum ArDetectionMode {

    IMAGE_TRIGGER,

    PLANE_HORIZONTAL,

    PLANE_VERTICAL,

    PLANE_BOTH
}
