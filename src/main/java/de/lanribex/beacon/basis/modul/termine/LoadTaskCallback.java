/*
 * Single-method callback reporting whether an image load task succeeded.
 */
package de.lanribex.beacon.basis.modul.termine;

/**
 * Callback des ImageLoadTask
 */
public interface LoadTaskCallback {

    void loadTaskCompleted(boolean success);
}
