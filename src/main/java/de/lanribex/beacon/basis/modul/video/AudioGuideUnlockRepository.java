/*
 * Keeps the unlocked guide IDs in memory, loaded once from the preferences when the repository is
 * built, and writes the whole list back to the preferences on each added ID.
 */
package de.lanribex.beacon.basis.modul.video;

import java.util.List;

class AudioGuideUnlockRepository {
    private final AudioGuideUnlockPreferences preferences;
    List<Integer> unlockedIDs;

    public AudioGuideUnlockRepository(AudioGuideUnlockPreferences preferences) {
        this.preferences = preferences;
        this.unlockedIDs = preferences.getUnlockedIDs();
    }

    public boolean hasUnlockForID(int id) {
        return this.unlockedIDs.contains(id);
    }

    public void addUnlockedID(int id) {
        this.unlockedIDs.add(id);
        preferences.setUnlockedIDs(unlockedIDs);
    }
}
