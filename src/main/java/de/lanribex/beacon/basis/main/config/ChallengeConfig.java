package de.lanribex.beacon.basis.main.config;

import java.util.List;

/**
 * One challenge group of the challenge module: its actions (one per item) and the resource set
 * with its title, text and image.
 */
public class ChallengeConfig {

    private final int id;
    private final String name;
    private final List<String> actions;
    private final int set;

    public ChallengeConfig(int id, String name, List<String> actions, int set) {
        this.id = id;
        this.name = name;
        this.actions = actions;
        this.set = set;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getActions() {
        return actions;
    }

    public int getResourceSet() {
        return set;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
