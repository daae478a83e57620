/*
 * Pairs a document id and type with the ids of its resource sets, which
 * BeaconConfig.getResourceSet can look up.
 */
package de.lanribex.beacon.basis.main.config;

import java.util.List;

/**
 * A document: a typed list of resource sets.
 */
public class DocumentConfig {

    private final int id;
    private final String type;
    private final List<Integer> setIds;

    public DocumentConfig(int id, String type, List<Integer> setIds) {
        this.id = id;
        this.type = type;
        this.setIds = setIds;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<Integer> getResourceSets() {
        // Returns the list given to the constructor itself, so changes to it are seen here.
        return setIds;
    }
}
