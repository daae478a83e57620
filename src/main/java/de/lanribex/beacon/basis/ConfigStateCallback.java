package de.lanribex.beacon.basis;

/**
 * Rückmeldungen von BeaconCMSApp zum Laden und Aktualisieren der Config.
 */
public interface ConfigStateCallback {

    /**
     * @param success true, wenn eine gespeicherte Config vorhanden ist
     */
    void configLoaded(boolean success);

    void updatedConfigAvailableForDownload(boolean available);

    void updatingConfigFailed();
}
