package de.lanribex.beacon.basis.main.config;

/**
 * Told by ConfigDownloaderAsync when the config download has ended.
 */
public interface ConfigDownloadDoneListener {
    void configDownloadDone();
}
