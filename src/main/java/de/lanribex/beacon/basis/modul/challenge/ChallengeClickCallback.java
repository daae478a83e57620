/*
 * Callback that receives the id of a clicked challenge as a string.
 */
package de.lanribex.beacon.basis.modul.challenge;

public interface ChallengeClickCallback {
    void challengeClicked(String challengeId);
}
