/*
 * Implemented by the screen that HighscoreListDlFragment notifies when it closes.
 */
package de.lanribex.beacon.basis.modul.highscore;

public interface OnDialogDismissListener {
    void onDialogDissmis();
}
