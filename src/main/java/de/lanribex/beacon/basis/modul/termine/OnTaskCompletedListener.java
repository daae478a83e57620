package de.lanribex.beacon.basis.modul.termine;

import java.util.List;

/**
 * Callback der Feed-Tasks (TerminHttpFeedAsync, TerminLocalFeedAsync)
 */
public interface OnTaskCompletedListener {

    /**
     * @param termine          die gelesenen Termine
     * @param imageList        die Namen der Bilddateien der Termine
     * @param failedLoadUpdate true, wenn der Feed nicht geladen werden konnte
     */
    void onTaskCompleted(List<Termin> termine, List<String> imageList, boolean failedLoadUpdate);
}
