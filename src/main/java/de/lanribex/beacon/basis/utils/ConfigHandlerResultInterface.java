package de.lanribex.beacon.basis.utils;

import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.Exponat;

import java.util.List;

/**
 * Holder of the challenges and exhibits read from the configs, with the points reached.
 */
public interface ConfigHandlerResultInterface {
    void addChallenge(Challenge challenge);

    void addExponat(Exponat exponat);

    Challenge getChallengeByID(int challengeId);

    int getChallengePunkteStand();

    List<Challenge> getChallenges();

    List<Exponat> getExponate();

    void removeChallenge(Challenge challenge);

    void removeExponat(Exponat exponat);
}
