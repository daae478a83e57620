/*
 * Fixed data of one challenge item plus a completed flag, which is the only field that changes.
 * MultiChallenge fills it: the id is the action's index in the group's action list, missing texts
 * become empty strings and missing images become null.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

/**
 * One item of a challenge group: texts and image file names (in the internal resource folder)
 * from the resources of its action, and the beacon to find.
 */
public class ChallengeGroupItem {

    private final int id;
    private final int challengeGroupId;
    private final String title;
    private final String question;
    private final String answer;
    private final String questionImage;
    private final String answerImage;
    private final BeaconDevice beaconDevice;
    /**
     * Starts false; ChallengeGroup counts items with this flag set as points and clears it on
     * reset.
     */
    private boolean isCompleted = false;

    public ChallengeGroupItem(int id, int challengeGroupId, String title, String question, String answer,
                              String questionImage, String answerImage, BeaconDevice beaconDevice) {
        // Ids are action positions, so an action skipped for lacking a beacon leaves a gap:
        // actions 0, 1 and 2 with action 1 skipped give ids 0 and 2.
        this.id = id;
        this.challengeGroupId = challengeGroupId;
        this.title = title;
        this.question = question;
        this.answer = answer;
        this.questionImage = questionImage;
        this.answerImage = answerImage;
        this.beaconDevice = beaconDevice;
    }

    public int getId() {
        return id;
    }

    public int getChallengeGroupId() {
        return challengeGroupId;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getAnswerImage() {
        return answerImage;
    }

    public BeaconDevice getBeaconDevice() {
        return beaconDevice;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }
}
