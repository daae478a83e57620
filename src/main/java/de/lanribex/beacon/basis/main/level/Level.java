package de.lanribex.beacon.basis.main.level;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A level of the challenge module, read from the config JSON with Jackson. Level j gives the
 * beacon (its uuid's minor) of challenge j.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Level {

    private LevelUuid uuid;

    public Level() {
    }

    public LevelUuid getUuid() {
        return uuid;
    }

    public void setUuid(LevelUuid uuid) {
        this.uuid = uuid;
    }
}
