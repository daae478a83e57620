package de.lanribex.beacon.basis.manager;

import android.util.Log;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.beaconwrapper.Utils;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.DeviceConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An entity for a list of beacons in a context. A beacon list is a container
 * for one or more {@link DeviceConfig}s and a {@link BeaconListListener} that
 * is notified when the list is discovered. A beacon list is considered
 * "weighted", i.e., the score for any given list of beacons found in the
 * environment is calculated based on the discovery order of the beacons (and
 * the number of beacons) and their proximity. A beacon found early in the
 * environment affects the {@link #score(List)} of the list more than one
 * found later.
 */
public class BeaconList {

    private static final String LOGTAG = "AudioGuide";
    protected BeaconListListener listener;
    private long discoveredAt;
    protected Map<String, BeaconListListener> listeners = new HashMap<>();
    protected List<DeviceConfig>              beacons   = new Vector<>();
    /**
     * Seconds during which the list blocks others after a discovery. The default 0 never blocks.
     */
    protected float blockingTime = 0.f;
    protected ProximityActionActivator prox = ProximityActionActivator.UNK;
    private List<Region> regions;
    
    public ProximityActionActivator getProximity() {
    	return this.prox;
    }
    /**
     * Create a builder for a new list
     */
    public static Builder create() {
        return new Builder();
    }

    protected BeaconList() {
    }

    /**
     * Tells whether the given list of beacons affects the list
     */
    public boolean affectedBy(List<Beacon> beacons) {

        for (Beacon b : beacons) {
            for (DeviceConfig deviceConfig : this.beacons) {
                if (deviceConfig.matchesBeacon(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Create the monitoring regions for this list.
     */
    public List<Region> buildRegions() {
        // Regions are built once and cached, so beacons added later are not reflected.
        // Integer.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, so
        // a config with non-numeric major or minor is logged and skipped.
        if (regions == null) {
            List<Region> rs = new Vector<>();
            for (DeviceConfig deviceConfig : this.beacons) {

                try {
                    Region r = new Region(deviceConfig.getUuid(),
                                          deviceConfig.getUuid(),
                                          Integer.valueOf(deviceConfig.getMa()),
                                          Integer.valueOf(deviceConfig.getMi()));

                    rs.add(r);
                } catch (IllegalArgumentException e) {
                    Log.e("BEACONCMS", "buildRegions: ", e);
                }
            }
            regions = rs;
        }
        return this.regions;
    }

    /**
     * After this call, discovered returns false and outOfSight returns true.
     */
    public void clear() {
        beacons.clear();
        listener = null;
    }

    /**
     * Called from the {@link AudioguideBeaconManager} after evaluation of this
     * list received the highest non-zero score.
     */
    public boolean discovered() {
        // resetTime stamps the discovery time first. The listener is asked only when it is
        // listening.
        if (listener != null && resetTime()) {
            return listener.onDiscover(this);
        }
        return false;
    }

    public void onBeaconLost(Beacon beacon) {
        if (listener != null) listener.onBeaconLost(beacon);
    }

    /**
     * Get the list of beacons
     * 
     * @return beacons
     */
    public List<DeviceConfig> getBeacons() {
        return beacons;
    }
    
    public boolean isBlocking() {
        long now = System.currentTimeMillis();
        // Blocks for blockingTime seconds after discoveredAt. For example, 2.5 gives 2500 ms.
        // After a reset, discoveredAt is 0, so the list does not block.
        return ((long)(this.blockingTime * 1000.f) > (now - discoveredAt));
    }

    /**
     * A device is added once per config it matches, and only if its proximity satisfies prox.
     */
    private List<Beacon> matching(List<Beacon> beacons) {
        List<Beacon> found = new Vector<>();
        for (Beacon device : beacons) {
            for (DeviceConfig b : this.beacons) {
                if (b.matchesBeacon(device)) {
                    if (prox.proximityGoodEnough(Utils.computeProximity(device))) {
                        found.add(device);
                    }
                }
            }
        }
        return found;
    }


    /**
     * Called by the {@link AudioguideBeaconManager} if an event is received
     * that this list does not consume. The purpose is to conclude that the
     * list is out of range. If it returns accordingly, the
     * {@link AudioguideBeaconManager} can clear its head.
     * 
     * @return true if this list is out of range, otherwise false
     */
    public boolean outOfSight() {
        // Without a listener the list counts as out of sight.
        if (listener != null) {
            return listener.outOfSight(this);
        }
        return true;
    }
    
    /**
     * Remove the listener. After the call of this method, discovering the
     * list notifies nobody.
     */
    public void removeListener() {
        this.listener = null;
    }

    /**
     * Returns true and stamps the current time only when the listener is listening. Otherwise the
     * time is zeroed, which also ends blocking.
     */
    public boolean resetTime() {
        if (listener == null) {
            discoveredAt = 0;
            return false;
        }
        if (listener.doesListen()) {
            discoveredAt = System.currentTimeMillis();
            return true;
        } else {
            discoveredAt = 0;
        }
        return false;
    }

    /**
     * Compute the score of a given list of beacons found. This method is called
     * by the {@link AudioguideBeaconManager}.
     * <p>
     * The score is determined by the following algorithm:
     * <p>
     * Let <i>n</i> be the number of beacons in the environment, then each
     * beacon gets its weight <i>w</i> depending on its position <i>j</i> in
     * the list:
     * <p>
     * <i>w_j</i> = <i>n</i> - <i>j</i>
     * <p>
     * So the beacons have decreasing weights in the traverse order of the
     * list.<br>
     * If a beacon of the environment matches this list with a good enough
     * proximity, the weight multiplied by a proximity factor (1 for immediate,
     * 0.5 for near, 0.1 otherwise) is summated to the score of the list.
     * <p>
     * Beacons which are not contained do not affect this list.
     * 
     * @param foundBeacons
     *            the beacons of the environment.
     * @return the score of the beacons for this list.
     */
    public Float score(List<Beacon> foundBeacons) {
        // Example: found beacons A, B, C give n = 3. A immediate adds 1 * (3 - 0) = 3 and C near
        // adds 0.5 * (3 - 2) = 0.5, so the score is 3.5.
        int n = foundBeacons.size();
        float res = 0;
        List<Beacon> beacons = matching(foundBeacons);
        if (beacons == null) return 0.0f;
        if (beacons.size() <= 0) return 0.0f ;
        for (Beacon b : beacons) {
            // indexOf uses equals, so a device listed twice by matching gets the same index both
            // times.
            int i = foundBeacons.indexOf(b);
            if (i > -1) {
                Utils.Proximity prox = Utils.computeProximity(b);
                float weight;
                switch (prox) {
                    case IMMEDIATE:
                        weight = 1.0f;
                        break;
                    case NEAR:
                        weight = 0.5f;
                        break;
                    default:
                        // 0.1 is a double, and the compound assignment narrows the sum back to
                        // float.
                        res += 0.1 * (n - i);
                        continue;
                }
                res += weight * (n - i);
            }

        }
        return res;
    }
    /**
     * Set the listener for this list.
     */
    public void setListener(BeaconListListener listener) {
        this.listener = listener;
    }

    /**
     * A builder to help creating {@link BeaconList} instances
     */
    public static class Builder {

        private BeaconList beaconList;

        public Builder() {
            this.beaconList = new BeaconList();
        }

        /**
         * Construct the {@link BeaconList}
         */
        public BeaconList build() {
            // The builder hands out its list once and keeps no reference afterwards.
            BeaconList finished = beaconList;
            beaconList = null;
            return finished;
        }

        public Builder withBeacon(DeviceConfig beacon) {
            // Configs already present (by equals) are skipped.
            if (!this.beaconList.beacons.contains(beacon)) {
                this.beaconList.beacons.add(beacon);
            }
            return this;
        }

        public Builder withBeacons(List<DeviceConfig> beacons) {
            for (DeviceConfig b : beacons) {
                if (!this.beaconList.beacons.contains(b)) {
                    this.beaconList.beacons.add(b);
                }
            }
            return this;
        }

        public Builder withListener(BeaconListListener listener, String beaconBoxId) {
            beaconList.setListener(listener);
            return this;
        }

        public Builder withProximity(ProximityActionActivator proximity) {
            beaconList.prox = proximity;
            return this;
        }

        public Builder withProximity(String strProximity) {
            beaconList.prox = ProximityActionActivator.fromString(strProximity);
            return this;
        }
        
        /**
         * Seconds used by isBlocking after each discovery.
         */
        public Builder withTime(float time) {
            beaconList.blockingTime = time;
            return this;
        }
    }
}
