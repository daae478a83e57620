package de.lanribex.beacon.basis.modul.challenge;

/**
 * Receives the close button of a challenge page.
 */
public interface ChallengeInteractionListener {
    void onCDialogCloseBtnPressed();
}
