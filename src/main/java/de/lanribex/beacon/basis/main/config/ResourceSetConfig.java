package de.lanribex.beacon.basis.main.config;

import java.io.Serializable;
import java.util.List;

/**
 * A typed list of resource ids. Id -1 marks a set built on the fly from an action's resources.
 * Serializable because the display page keeps it in its saved state.
 */
public class ResourceSetConfig implements Serializable {

    private final int id;
    private final ResourceSetType type;
    private final List<Integer> resourceIds;

    public ResourceSetConfig(int id, String type, List<Integer> resourceIds) {
        this(id, ResourceSetType.fromString(type), resourceIds);
    }

    public ResourceSetConfig(int id, ResourceSetType type, List<Integer> resourceIds) {
        this.id = id;
        this.type = type;
        this.resourceIds = resourceIds;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getResources() {
        return resourceIds;
    }

    public boolean isType(ResourceSetType t) {
        return this.type == t;
    }

    @Override
    public String toString() {
        return "ResourceSetConfig [id=" + id + ", type=" + type + ", resources=" + resourceIds + "]";
    }
}
