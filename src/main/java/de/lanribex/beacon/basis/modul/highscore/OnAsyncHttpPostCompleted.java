/*
 * Callback for the end of a highscore upload; HighscoreListDlFragment reloads its list here.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnAsyncHttpPostCompleted {
    void onAsyncHttpPostTaskcompleted();
}
