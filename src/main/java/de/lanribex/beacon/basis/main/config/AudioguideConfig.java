/*
 * Value object for one audio guide; the constructor sets id, name, activation code, action
 * strings, optional resource set and item count, and the getters only read them back.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;

public class AudioguideConfig {

    private int id;
    private int num_items;
    private Integer resourceSet;
    private List<String> actions;
    private String name;
    private String activationCode;

    public int getId() {
        return id;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getActions(){
        return actions;
    }

    public Integer getResourceSet(){
        return resourceSet;
    }

    public int getNumItems(){
        return num_items;
    }

    public String getActivationCode(){return activationCode;}

    /**
     * Argument order differs from field order: name and activationCode come second and third,
     * num_items last.
     */
    public AudioguideConfig(int id, String name, String activationCode, List<String> actions, Integer resourceSet, int num_items) {
        this.id = id;
        this.name = name;
        this.activationCode = activationCode;
        this.actions = actions;
        this.resourceSet = resourceSet;
        this.num_items = num_items;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
