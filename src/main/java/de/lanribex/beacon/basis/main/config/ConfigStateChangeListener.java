package de.lanribex.beacon.basis.main.config;

/**
 * Receives the state changes of the config: ready, updated, update available or not, update failed.
 */
public interface ConfigStateChangeListener {
    void configIsReady(BeaconConfig config);

    void configWasUpdated();

    void noUpdateAvailable();

    void updatedConfigAvailable();

    void updateFailed();
}
