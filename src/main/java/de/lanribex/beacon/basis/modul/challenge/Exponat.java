package de.lanribex.beacon.basis.modul.challenge;

/**
 * Ein Exponat, dessen Beschreibung nach dem Loesen einer Challenge gezeigt wird.
 */
public class Exponat {

    private final int id;
    private final String title;
    private final String desc;

    public Exponat(int id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
