/*
 * Keeps one shared registry of beacon lists, derives the regions to range from their device
 * configurations, and turns ranging results into a single active list. Registering, removing or
 * clearing lists and toggling ranging all rebuild the region set through updateActiveRegions and
 * then call manageRanging, which merges the regions into one and starts or stops it on the
 * BMWrapper handed in via useBeaconManager. Each ranging callback keeps the lists touched by the
 * beacons, scores them, and makes the top scorer the active list unless the current one is still
 * blocking. Lost beacons are forwarded once to each distinct listener.
 */
package de.lanribex.beacon.basis.manager;

import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

/**
 * Singleton to manage the beacons for the Audioguide. It scores the registered
 * {@link BeaconList}s against the {@link Beacon}s handed in and notifies the
 * best matching list when it is discovered.
 * <p/>
 * Ranging is done through the {@link BMWrapper} for a single region covering
 * the regions of all registered lists.
 */
public class AudioguideBeaconManager implements BMWrapper.AdditionalRangingListener {

    private static final String LOGTAG = "AudioGuide";
    /**
     * List whose discovery was last accepted; it stays active until its listener stops listening,
     * or until it is past its blocking time and reports out of sight.
     */
    private BeaconList lastActiveList;
    /**
     * Desired ranging state; doRange compares against it, so repeating the same value does
     * nothing.
     */
    private boolean activeRanging;
    /**
     * Deduplicated regions of all registered lists, replaced as a whole by updateActiveRegions.
     */
    private List<Region> activeRegions;
    private BMWrapper           bmWrapper;
    /**
     * Region last passed to startRanging, kept so it can be stopped when another merged region
     * replaces it.
     */
    private Region              lastRangingRegion;
    private static AudioguideBeaconManager instance = new AudioguideBeaconManager();
    private List<BeaconList>    beaconLists;

    public static AudioguideBeaconManager instance() {
    	return instance;
    }
    private AudioguideBeaconManager() {
        super();
        activeRanging = false;
        activeRegions = new Vector<>();
        beaconLists = new Vector<>();
    }

    /**
     * Lists already present by equals are ignored. Without update the ranged region stays as it
     * was until a later call such as updateRanging rebuilds it.
     */
    public void addBeaconList(BeaconList beaconList, boolean withUpdate) {
        if (!beaconLists.contains(beaconList)) {
            beaconLists.add(beaconList);
            if (withUpdate) {
                List<Region> removing = updateActiveRegions();
                manageRanging(removing);
            }
        }
    }

    /**
     * Merges all active regions into one: UUID, major and minor each keep their value when every
     * region agrees and become null otherwise. Example: majors 1 and 2 with minor 5 in both give
     * major null and minor 5; differing UUIDs give the identifier "---" and a null UUID.
     */
    private Region bestRegionToListen() {
        // check if all region have equal attributes
        boolean majorChanged = false;
        boolean minorChanged = false;
        boolean uuidChanged = false;
        Integer major = null;
        Integer minor = null;
        String uuid = null;
        // The first region supplies the reference values the others are compared with.
        boolean first = true;
        for (Region region : activeRegions) {
            if (first) {
                minor = region.getMinor();
                major = region.getMajor();
                uuid = region.getProximityUUID();
                first = false;
            }
            else {
                if (!region.getMajor().equals(major)) majorChanged = true;
                if (!region.getMinor().equals(minor)) minorChanged = true;
                if (!region.getProximityUUID().equalsIgnoreCase(uuid)) uuidChanged = true;
            }
        }
        String szRandUUID = UUID.randomUUID().toString();
        if (uuidChanged) {
            Log.d("BeaconRanging", "AudioguideBeaconManager bestRegionToListen: create random uuid: " + szRandUUID);
        }
        
        return new Region(uuidChanged ? "---" : uuid, uuidChanged ? null : uuid, majorChanged ? null : major,
                          minorChanged ? null : minor);
    }

    public void clearBeaconLists(boolean withUpdate) {
        // Each list loses its devices and listener before being dropped, so lists still held
        // elsewhere are emptied too.
        for (BeaconList bl : beaconLists) {
            bl.clear();
        }
        beaconLists.clear();
        if (withUpdate) {
            manageRanging(updateActiveRegions());
        }
    }

    /**
     * Start or stop ranging for the regions of all registered lists.
     * 
     * @param start
     *            true to start ranging, false to stop it
     */
    public void doRange(boolean start) {
        // Asking for the current state again returns before touching the wrapper.
        if (activeRanging == start)
            return;
        BMWrapper.instance().updateRanging();

        activeRanging = start;
        List<Region> removing = updateActiveRegions();
        manageRanging(removing);
    }

    /**
     * Ranges at most one merged region. With no active regions it returns without changing
     * ranging. When ranging is on, a previous region that is a different object is stopped before
     * the merged one starts; when off, both are stopped and lastRangingRegion is cleared.
     */
    private void manageRanging(List<Region> removing) {
        if (activeRegions == null || activeRegions.size() <= 0) return;
        Region region = bestRegionToListen();
        if (region == null) {
            try {
                bmWrapper.stopRanging(lastRangingRegion);
                lastRangingRegion = null;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            if (activeRanging) {
                if (region != lastRangingRegion && lastRangingRegion != null) {
                    bmWrapper.stopRanging(lastRangingRegion);
                }
                // Registers this manager as the listener, so results arrive in onBeaconsDiscovered
                // and onBeaconLost.
                bmWrapper.startRanging(region, AudioguideBeaconManager.this);
                lastRangingRegion = region;
            }
            else {
                if (region != lastRangingRegion && lastRangingRegion != null) {
                    bmWrapper.stopRanging(lastRangingRegion);
                }
                bmWrapper.stopRanging(region);
                lastRangingRegion = null;
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
        BeaconCMSApp.getInstance();
        List<BeaconList> relevant = relevantLists(beacons);
        // No list matches these beacons: the active list is dropped only once it is past its
        // blocking time and reports out of sight, which a list without listener always does.
        if (relevant == null || relevant.isEmpty()) {
            if (lastActiveList != null) {
                // check whether the list in question wants to keep you
                if (!lastActiveList.isBlocking()) {
                    if (lastActiveList.outOfSight()) {
                        // could be proximity or plain timeout
                        lastActiveList = null;
                    }
                }
            }
            return;
        }

        // Keyed by score so lastKey is the highest; lists with equal scores share a key and the
        // one scored later replaces the earlier.
        SortedMap<Float, BeaconList> sorted = new TreeMap<Float, BeaconList>();

        for (BeaconList bl : relevant) {
            Float scored = bl.score(beacons);

            // Lists that match but whose beacons all fail their proximity threshold score 0 and
            // are left out.
            if (scored > 0) {
                sorted.put(scored, bl);
            }
        }

        // Every affected list scored 0, handled like no match at all.
        if (sorted.isEmpty()) {
            if (lastActiveList != null) {
                // check whether the list in question wants to keep you
                if (!lastActiveList.isBlocking()) {
                    if (lastActiveList.outOfSight()) {
                        // could be proximity or plain timeout
                        lastActiveList = null;
                    }
                }
            }
            return;
        }
        Float key = sorted.lastKey();
        BeaconList maxBeaconList = sorted.get(key);
        // The winner is already active: its discovery time is refreshed, and if its listener is
        // gone or no longer listens it is dropped rather than rediscovered.
        if (lastActiveList == maxBeaconList) {
            if (!lastActiveList.resetTime()) {
                lastActiveList = null;
            }
            return;
        }

        if (lastActiveList != null) {
            // A different list wins, but the active one is still within its blocking time
            // (blockingTime seconds after discoveredAt), so switching waits.
            if (lastActiveList.isBlocking()) {
                return;
            }
        }

        // we have a winner, folks
        if (maxBeaconList.discovered()) {
            // Reached only when discovered() reset the time and the listener accepted the list in
            // onDiscover.
            lastActiveList = maxBeaconList;
        }
    }

    @Override
    public void onBeaconLost(Beacon beacon) {

        if (beacon == null) return;
        Log.d("NewContent", "AudioguideBeaconManager onBeaconLost: beacon: " + beacon.toString());
        // Several lists may share one listener; collecting distinct listeners first means each is
        // told once per lost beacon.
        List<BeaconListListener> notified = new ArrayList<>();
        if (beaconLists != null) {
            for (BeaconList bl : beaconLists) {
                if (bl.listener != null && !notified.contains(bl.listener)) notified.add(bl.listener);
            }
        }
        else return;

        for (BeaconListListener listener : notified) {
            Log.d("NewContent", "Call listener: " + listener.getClass().getSimpleName());
            listener.onBeaconLost(beacon);
        }
    }

    @SuppressWarnings("unused")
    private void debugBList(String LOCATION, List<Beacon> beacons) {
        if (beacons != null && !beacons.isEmpty()) {
            StringBuilder log = new StringBuilder();
            for (Beacon b : beacons) {
                log.append(", ").append(b.getUniqueId()).append("(").append(b.getProximity())
                   .append(")");
            }
            Log.i(LOGTAG,
                  ((LOCATION == null || LOCATION.length() == 0) ? "BLIST: " : LOCATION + ": ")
                          + log.toString());
        }
    }

    /**
     * Compute the {@link BeaconList}s that are affected by the given beacons
     */
    private List<BeaconList> relevantLists(List<Beacon> beacons) {
        // A list counts as soon as any device configuration matches any beacon, whatever the
        // proximity; proximity only enters in score.
        List<BeaconList> ret = new Vector<>();
        for (BeaconList b : beaconLists) {
            if (b.affectedBy(beacons)) ret.add(b);
        }
        return ret;
    }

    public void removeBeaconList(BeaconList beaconList) {
        if (beaconLists.contains(beaconList)) {
            beaconLists.remove(beaconList);
            List<Region> removing = updateActiveRegions();
            manageRanging(removing);
        }
    }

    @Override
    public boolean serviceCanBeStopped() {
        // The ranging service may stop only once no lists are registered.
        return beaconLists.size() <= 0;
    }

    /**
     * Collect the regions of all registered lists as the active regions.
     * 
     * @return the previously active regions that are no longer needed
     */
    private List<Region> updateActiveRegions() {

        List<Region> active = new Vector<>();
        List<Region> removing = new Vector<>();
        // Each list builds its regions once and caches them, so regions are taken as first built.
        for (BeaconList b : beaconLists) {
            List<Region> rs = b.buildRegions();
            for (Region r : rs) {
                if (!active.contains(r)) active.add(r);
            }
        }
        // Old regions missing from the new set are returned, e.g. old {A,B} and new {B,C} give
        // [A].
        for (Region r : activeRegions) {
            if (!active.contains(r)) removing.add(r);
        }
        activeRegions = active;

        return removing;
    }

	@Override
	public void updateRanging() {
        List<Region> removing = updateActiveRegions();
        manageRanging(removing);
	}

	@Override
	public void useBeaconManager(BMWrapper bmWrapper) {
        // manageRanging calls this wrapper, so it must be supplied before lists are added with
        // update or ranging is toggled.
        this.bmWrapper = bmWrapper;
	}
}
