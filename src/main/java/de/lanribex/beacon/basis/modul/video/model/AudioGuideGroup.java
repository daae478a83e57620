/*
 * Immutable holder for one audio guide group: an item count, title, text, image path, unlock flag
 * and numeric id, all set once in the constructor and read through getters with no setters.
 */
package de.lanribex.beacon.basis.modul.video.model;

public class AudioGuideGroup {

    private int numItems;
    private String audioGuideGroupTitle;
    private String audioGuideGroupText;
    private String audioGuideGroupImagePath;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing the getter's result into
     * a boolean throws if it is null.
     */
    private Boolean audioGuideGroupUnlocked;
    /**
     * Only this field is final, but no field has a setter, so every value stays as constructed.
     */
    private final int id;

    public AudioGuideGroup(int numItems, String audioGuideGroupTitle, String audioGuideGroupText,
                           String audioGuideGroupImagePath, Boolean audioGuideGroupUnlocked, int id){

        this.numItems = numItems;
        this.audioGuideGroupTitle = audioGuideGroupTitle;
        this.audioGuideGroupText = audioGuideGroupText;
        this.audioGuideGroupImagePath = audioGuideGroupImagePath;
        this.audioGuideGroupUnlocked = audioGuideGroupUnlocked;
        this.id = id;

    }

    public int getNumItems() {
        return numItems;
    }

    public String getAudioGuideGroupTitle() {
        return audioGuideGroupTitle;
    }

    public String getAudioGuideGroupText() {
        return audioGuideGroupText;
    }

    public String getAudioGuideGroupImagePath() {
        return audioGuideGroupImagePath;
    }

    public Boolean getAudioGuideGroupUnlocked() {
        return audioGuideGroupUnlocked;
    }

    public int getId() {
        return id;
    }
}
