package de.lanribex.beacon.basis.modul.punkte;

import de.lanribex.beacon.basis.modul.challenge.Challenge;

/**
 * Receives a challenge whose beacon was seen; returns true if it was handled.
 */
public interface ChallengeListener {
    boolean challengeDiscovered(Challenge challenge);
}
