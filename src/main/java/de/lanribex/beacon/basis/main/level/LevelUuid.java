/*
 * Jackson bean for a level's beacon: Jackson uses the no-argument constructor and setters to fill
 * uuid, ma and mi from the JSON, and the annotation skips unknown keys. An int absent from the
 * JSON stays 0.
 */
package de.lanribex.beacon.basis.main.level;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The beacon of a level: proximity uuid, major and minor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelUuid {

    private String uuid;
    private int ma;
    private int mi;

    public LevelUuid() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMa() {
        return ma;
    }

    public void setMa(int ma) {
        this.ma = ma;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }
}
