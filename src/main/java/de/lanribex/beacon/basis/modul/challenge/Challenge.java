/*
 * Describes one challenge and reads its solved state through SharedPreferencesManager. A full
 * challenge carries a name, task, beacon minor, image paths and exhibit id, and has group id -1.
 * The second constructor builds a stripped entry with only an id and a group id, used for counting
 * points. isCompleted chooses the single or the group preference key based on that group id.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Eine Challenge: Aufgabe, Beacon (Minor-Id) und die Bilder aus den Assets. Eine Challenge einer
 * Gruppe (Multichallenge) traegt ihre Gruppen-Id, sonst ist diese -1.
 */
public class Challenge implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Not final, because setBeaconId can change the beacon minor after construction.
     */
    private int beaconId;
    private final String frage;
    private final String imagePathThumb;
    private final String imagePathFounded;
    private final int exponatId;
    private final int cID;
    private final int challengeGroupId;

    public Challenge(String name, int beaconId, String frage, String imagePathThumb,
                     String imagePathFounded, int exponatId, int cID) {
        this.name = name;
        this.beaconId = beaconId;
        this.frage = frage;
        this.imagePathThumb = imagePathThumb;
        this.imagePathFounded = imagePathFounded;
        this.exponatId = exponatId;
        this.cID = cID;
        this.challengeGroupId = -1;
    }

    /**
     * Nur fuer die Punktezaehlung einer Gruppe.
     */
    public Challenge(int id, int challengeGroupId) {
        this.name = "";
        this.beaconId = -1;
        this.frage = "";
        this.imagePathThumb = "";
        this.imagePathFounded = "";
        this.exponatId = -1;
        this.cID = id;
        this.challengeGroupId = challengeGroupId;
    }

    public int getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    public int getcID() {
        return cID;
    }

    public int getChallengeGroupId() {
        return challengeGroupId;
    }

    public boolean isCompleted(Context context) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
        // Group challenges use the key challenge_<group>_<id> and single ones use challenge_<id>.
        // For example, id 3 in group 2 reads challenge_2_3, so the same id is tracked separately
        // in each group.
        if (challengeGroupId != -1) {
            return prefs.isChallengeCompletedIndex(challengeGroupId, cID);
        }
        return prefs.isChallengeCompletedIndex(cID);
    }

    /**
     * Das Exponat mit der Exponat-Id dieser Challenge, oder null.
     */
    public Exponat getExponatBy(List<Exponat> exponate) {
        // A linear scan returns the first exhibit with a matching id. With exponatId -1 from the
        // group constructor, it finds nothing unless some exhibit has id -1.
        for (Exponat exponat : exponate) {
            if (exponat.getId() == exponatId) {
                return exponat;
            }
        }
        return null;
    }

    public String getAufgabe() {
        return frage;
    }

    public String getTitle() {
        return name;
    }

    public String getImagePathThumb() {
        return imagePathThumb;
    }

    public String getImagePathFounded() {
        return imagePathFounded;
    }
}
