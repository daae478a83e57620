package de.lanribex.beacon.basis.modul.punkte;

/**
 * Host of the challenge pager: gets the pager as listener and learns when it closes.
 */
public interface ChallengeCloseListener {
    void setChallengeListener(ChallengeListener challengeListener);

    void onChallengeDialogClosed();
}
