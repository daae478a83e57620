/*
 * Keeps a set of BeaconLists and merges the regions they build into one region to range for. Each
 * time beacons are reported, it picks the best-scoring list as the active one. Every change to the
 * lists or to the ranging flag, and every updateRanging call, runs updateActiveRegions and then
 * manageRanging, which starts or stops ranging on the BMWrapper given through useBeaconManager.
 * That wrapper must be set before any list is added, because manageRanging calls it as soon as
 * there is an active region. A single shared instance is built eagerly and reached through
 * instance().
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.os.RemoteException;
import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.manager.BeaconList;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class ChallengeBeaconManager implements BMWrapper.AdditionalRangingListener {
    private static final String LOGTAG = "Challenge";

    private static ChallengeBeaconManager instance = new ChallengeBeaconManager();

    /**
     * static instance getter, prevent against multiple instances
     *
     * @return the static instance object
     */
    public static ChallengeBeaconManager instance() {
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private List<BeaconList> beaconLists = new Vector<BeaconList>();
    private List<Region> activeRegions = new Vector<Region>();
    /**
     * Says whether ranging should run, and only doRange changes it.
     */
    private boolean activeRanging;
    private BMWrapper bmWrapper;
    /**
     * Holds the region last passed to startRanging, or null after ranging was stopped.
     */
    private Region lastRangingRegion;

    private ChallengeBeaconManager() {
        super();
    }

    public void addBeaconList(BeaconList beaconList) {
        // Adding a list that is already held does nothing, so no ranging update runs for
        // duplicates.
        if(!beaconLists.contains(beaconList)) {
            beaconLists.add(beaconList);

            List<Region> regionsToRemove = updateActiveRegions();

            manageRanging(regionsToRemove);
        }
    }

    /**
     * Merges all active regions into one, where a major, minor or UUID (compared ignoring case)
     * that differs from the first region's becomes null. Example: regions (U,1,5) and (U,2,5) give
     * (U,U,null,5) as the four constructor arguments. If the UUIDs differ, the first argument is
     * "---" and the UUID is null.
     */
    private Region bestRegionToListen() {
        boolean newUUID = false;
        boolean newMajor = false;
        boolean newMinor = false;
        String uuid = null;
        Integer major = null;
        Integer minor = null;
        boolean init = false;

        for (Region r : activeRegions) {
            if (!init) {
                minor = r.getMinor();
                major = r.getMajor();
                uuid = r.getProximityUUID();
                init = true;
            } else {
                if (!r.getMajor().equals(major)) {
                    newMajor = true;
                }
                if (!r.getMinor().equals(minor)) {
                    newMinor = true;
                }
                if (!r.getProximityUUID().equalsIgnoreCase(uuid)) {
                    newUUID = true;
                }
            }
        }
        String rndUUID = UUID.randomUUID().toString();
        if (newUUID) Log.d("BeaconRanging","ChallengeBeaconManager bestRegionToListen: create random uuid: " + rndUUID);
        if (!newMajor) major.intValue();
        if (!newMinor) minor.intValue();

        return new Region(newUUID ? "---" : uuid,
                newUUID ? null : uuid,
                newMajor ? null : major,
                newMinor? null : minor);
    }

    public void clearBeaconLists() {
        beaconLists.clear();
        List<Region> regionsToRemove = updateActiveRegions();
        manageRanging(regionsToRemove);
    }

    /**
     * trigger relevant ranging action based on actual active state
     *
     * @param active true (if ranging active)
     */
    public void doRange(boolean active) {
        // Repeated calls with the current state return at once, so the wrapper is not touched.
        if (activeRanging == active) {
            return;
        }
        BMWrapper.instance().updateRanging();
        activeRanging = active;
        List<Region> regionsToRemove = updateActiveRegions();
        manageRanging(regionsToRemove);
    }

    /**
     * manage the ranging
     *
     * @param regionsToRemove regions that are no longer part of any list
     */
    private void manageRanging(List<Region> regionsToRemove) {
        // With no active region, nothing is started or stopped.
        if (activeRegions == null || activeRegions.size() <= 0) return;

        Region region = bestRegionToListen();

        if (region == null) {
            try {
                bmWrapper.stopRanging(lastRangingRegion);
                lastRangingRegion = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // The previous region is stopped when it is a different object. Since
            // bestRegionToListen builds a new Region on each call, that holds whenever a region
            // was remembered.
            if (activeRanging) {
                if (region != lastRangingRegion && lastRangingRegion != null) {
                    bmWrapper.stopRanging(lastRangingRegion);
                }
                bmWrapper.startRanging(region, this);
                lastRangingRegion = region;
            } else {
                // When ranging is off, both the previous region and the freshly merged one are
                // stopped, and nothing is remembered.
                if (region != lastRangingRegion && lastRangingRegion != null) {
                    bmWrapper.stopRanging(lastRangingRegion);
                }
                bmWrapper.stopRanging(region);
                lastRangingRegion = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the list that last accepted a discovery, and a blocking one keeps other lists from
     * taking over.
     */
    private BeaconList lastActiveList;

    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> scannedBeacons) {
        List<BeaconList> relevantLists = relevantLists(scannedBeacons);

        if (relevantLists == null || relevantLists.isEmpty()) {
            // With no affected list, the active list is dropped only if it is not blocking and
            // reports being out of sight.
            if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()) {
                lastActiveList = null;
            }
            return;
        }

        // Lists are keyed by score, so only scores above zero count, and a later list with an
        // equal score replaces an earlier one. Example: scores 0.3 and 0.8 pick the 0.8 list.
        SortedMap<Float, BeaconList> map = new TreeMap<Float, BeaconList>();
        for (BeaconList beaconList : relevantLists) {
            Float key = beaconList.score(scannedBeacons);
            if (key > 0) {
                map.put(key, beaconList);
            }
        }
        if (map.isEmpty()) {
            if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()) {
                lastActiveList = null;
            }
            return;
        }

        // the list with the highest score wins
        BeaconList beaconList = map.get(map.lastKey());

        // If the winner is already active and resetTime returns false, it is cleared so
        // discovered() may mark it again.
        if (lastActiveList == beaconList && !beaconList.resetTime()) {
            lastActiveList = null;
        }
        // A different active list that is blocking keeps the winner from being discovered.
        // Otherwise the winner becomes active only when discovered() returns true.
        if( ! (lastActiveList != null && lastActiveList != beaconList && lastActiveList.isBlocking()) ) {
            if (beaconList.discovered()) {
                lastActiveList = beaconList;
            }
        }
    }

    @Override
    public void onBeaconLost(Beacon b) {
        // ignore
    }

    private List<BeaconList> relevantLists(List<Beacon> scannedBeacons) {
        List<BeaconList> result = new Vector<BeaconList>();
        for (BeaconList bl : beaconLists) {
            if (bl.affectedBy(scannedBeacons)) {
                result.add(bl);
            }
        }
        return result;
    }

    public void removeBeaconList(BeaconList beaconList) {
        if(beaconLists.contains(beaconList)) {
            beaconLists.remove(beaconList);

            List<Region> regionsToRemove = updateActiveRegions();

            manageRanging(regionsToRemove);
        }
    }

    @Override
    public boolean serviceCanBeStopped() {
        // Returns true once no list is registered.
        return beaconLists.size() <= 0;
    }

    private List<Region> updateActiveRegions() {
        // Regions are de-duplicated by equals across all lists, and the returned list holds
        // previously active regions that no list builds any more.
        List<Region> regionsInLists = new Vector<Region>();
        List<Region> obsoleteRegions = new Vector<Region>();

        for (BeaconList l : beaconLists) {
            for (Region r : l.buildRegions()) {
                if (!regionsInLists.contains(r)) {
                    regionsInLists.add(r);
                }
            }
        }
        for (Region r : activeRegions) {
            if (!regionsInLists.contains(r)) {
                obsoleteRegions.add(r);
            }
        }
        activeRegions = regionsInLists;
        return obsoleteRegions;
    }

    /**
     * update the global set of Regions to search the beacons for, this is
     * normally done by manageRanging
     */
    @Override
    public void updateRanging() {
        List<Region> removedRegions = updateActiveRegions();
        manageRanging(removedRegions);
    }

    /**
     * update (one|next) Beacon Manager (wrapper object)
     *
     * @param bm
     */
    @Override
    public void useBeaconManager(BMWrapper bm) {
        bmWrapper = bm;
    }

}
