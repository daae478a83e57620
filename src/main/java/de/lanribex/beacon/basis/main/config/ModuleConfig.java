/*
 * Bundles the settings of one module as handed to the constructor: id, type string, action names,
 * challenge levels, and the challenge and audioguide configs. All fields are final, and the
 * getters return the same list objects, so a caller that changes a returned list changes this
 * config too.
 */
package de.lanribex.beacon.basis.main.config;

import de.lanribex.beacon.basis.main.level.Level;

import java.util.List;

/**
 * Config of one module type ("app", "audioguide", "map", "challenge"). actions may be null.
 */
public class ModuleConfig {

    private final int id;
    private final String type;
    private final List<String> actions;
    private final List<Level> levels;
    private final List<ChallengeConfig> challenges;
    private final List<AudioguideConfig> audioguides;

    public ModuleConfig(int id, String type, List<String> actions, List<Level> levels,
                        List<ChallengeConfig> challenges, List<AudioguideConfig> audioguides) {
        this.id = id;
        this.type = type;
        this.actions = actions;
        this.levels = levels;
        this.challenges = challenges;
        this.audioguides = audioguides;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * May return null, so check it before iterating.
     */
    public List<String> getActions() {
        return actions;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public List<ChallengeConfig> getChallengeConfigs() {
        return challenges;
    }

    public List<AudioguideConfig> getAudioguideConfigs() {
        return audioguides;
    }
}
