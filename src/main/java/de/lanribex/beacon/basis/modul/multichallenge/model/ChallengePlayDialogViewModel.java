/*
 * One shared instance, created on the first getInstance call, holds a single item slot that the
 * setter fills and the getter reads back.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

/**
 * Holds the item the play dialog shows.
 */
public class ChallengePlayDialogViewModel {

    private static ChallengePlayDialogViewModel instance;

    /**
     * Null until setChallengeGroupItem is called, and it stays set until it is replaced.
     */
    private ChallengeGroupItem challengeGroupItem;

    public static ChallengePlayDialogViewModel getInstance() {
        if (instance == null) {
            instance = new ChallengePlayDialogViewModel();
        }
        return instance;
    }

    private ChallengePlayDialogViewModel() {
    }

    public ChallengeGroupItem getChallengeGroupItem() {
        return challengeGroupItem;
    }

    public void setChallengeGroupItem(ChallengeGroupItem challengeGroupItem) {
        this.challengeGroupItem = challengeGroupItem;
    }
}
