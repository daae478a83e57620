package de.lanribex.beacon.basis.modul.video.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the audio guide groups of the multi audio guide start screen and the group the visitor
 * picked. One instance for the whole app; kept in memory only.
 */
public class MultiAudioGuide {

    private static MultiAudioGuide instance;

    private List<AudioGuideGroup> audioGuideGroupList = new ArrayList<AudioGuideGroup>();
    private AudioGuideGroup currentAudioGuideGroup;

    private MultiAudioGuide() {
    }

    public static synchronized MultiAudioGuide getInstance() {
        if (instance == null) {
            instance = new MultiAudioGuide();
        }
        return instance;
    }

    public List<AudioGuideGroup> getAudioGuideGroupList() {
        return audioGuideGroupList;
    }

    public void setAudioGuideGroupList(List<AudioGuideGroup> audioGuideGroupList) {
        this.audioGuideGroupList = audioGuideGroupList;
    }

    public AudioGuideGroup getCurrentAudioGuideGroup() {
        return currentAudioGuideGroup;
    }

    public void setCurrentAudioGuideGroup(AudioGuideGroup currentAudioGuideGroup) {
        this.currentAudioGuideGroup = currentAudioGuideGroup;
    }
}
