/*
 * Receives the loaded highscore list; HighscoreListDlFragment fills its views from it.
 */
package de.lanribex.beacon.basis.modul.highscore;

import java.util.List;

public interface OnHsAsyncCompletedListener {
    void onHsAsyncCompleted(List<Highscore> hsList);
}
