/*
 * Holds one challenge group as MultiChallenge.createChallengeGroup builds it, and derives a score
 * from the completed flags of its items. The item list passed in is stored as is, so reset and
 * counting act on the same item objects the caller holds.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.content.Context;

import java.util.List;

/**
 * A challenge group of the config with its title, text, image file name and items.
 */
public class ChallengeGroup {

    private final int challengeGroupId;
    private final String challengeGroupTitle;
    private final String challengeGroupText;
    private final String challengeGroupImagePath;
    private final List<ChallengeGroupItem> challengeList;

    public ChallengeGroup(int challengeGroupId, String challengeGroupTitle, String challengeGroupText,
                          String challengeGroupImagePath, List<ChallengeGroupItem> challengeList) {
        this.challengeGroupId = challengeGroupId;
        this.challengeGroupTitle = challengeGroupTitle;
        this.challengeGroupText = challengeGroupText;
        this.challengeGroupImagePath = challengeGroupImagePath;
        this.challengeList = challengeList;
    }

    public int getChallengeGroupId() {
        return challengeGroupId;
    }

    public String getChallengeGroupTitle() {
        return challengeGroupTitle;
    }

    public String getChallengeGroupText() {
        return challengeGroupText;
    }

    public String getChallengeGroupImagePath() {
        return challengeGroupImagePath;
    }

    public List<ChallengeGroupItem> getChallengeList() {
        return challengeList;
    }

    /**
     * Clears each item's completed flag, which brings getPoints back to 0.
     */
    public void resetChallengeGroupItems() {
        for (ChallengeGroupItem item : challengeList) {
            item.setIsCompleted(false);
        }
    }

    /**
     * Number of completed items.
     */
    public int getPoints(Context context) {
        // Each completed item counts as one point, whatever the item: 5 items with 2 completed
        // give 2. The context is not used.
        int points = 0;
        for (ChallengeGroupItem item : challengeList) {
            if (item.isCompleted()) {
                points++;
            }
        }
        return points;
    }
}
