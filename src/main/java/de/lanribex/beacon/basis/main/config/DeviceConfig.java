package de.lanribex.beacon.basis.main.config;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

/**
 * One iBeacon of the config: proximity uuid, major and minor.
 */
public class DeviceConfig {

    private final int id;
    private final String uuid;
    private final int ma;
    private final int mi;

    public DeviceConfig(int id, String uuid, int ma, int mi) {
        this.id = id;
        this.uuid = uuid;
        this.ma = ma;
        this.mi = mi;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMa() {
        return ma;
    }

    public int getMi() {
        return mi;
    }

    /**
     * Same uuid (ignoring case), major and minor.
     */
    public boolean matchesBeacon(Beacon b) {
        return b != null && uuid != null && uuid.equalsIgnoreCase(b.getProximityUUID())
                && ma == b.getMajor() && mi == b.getMinor();
    }

    /**
     * Same test against a region; a null uuid, major or minor of the region matches any value.
     */
    public boolean matchesRegion(Region r) {
        if (r == null) {
            return false;
        }
        return (r.getProximityUUID() == null || r.getProximityUUID().equalsIgnoreCase(uuid))
                && (r.getMajor() == null || r.getMajor() == ma)
                && (r.getMinor() == null || r.getMinor() == mi);
    }

    @Override
    public String toString() {
        return "DeviceConfig [id=" + id + ", uuid=" + uuid + ", ma=" + ma + ", mi=" + mi + "]";
    }
}
