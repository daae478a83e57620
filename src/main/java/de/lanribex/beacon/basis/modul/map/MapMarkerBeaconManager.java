/*
 * Keeps one shared registry of beacon lists, ranges a single region that covers all of them, and
 * picks the currently active list from ranging results. Adding, removing or clearing lists
 * rebuilds the active regions as the deduplicated union of the lists' buildRegions and then runs
 * manageRanging. manageRanging merges those regions into one and starts or stops ranging on the
 * wrapper passed to useBeaconManager. Results arrive in onBeaconsDiscovered, which scores the
 * affected lists and updates lastActiveList, respecting blocking lists.
 */
package de.lanribex.beacon.basis.modul.map;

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

public class MapMarkerBeaconManager implements BMWrapper.AdditionalRangingListener {
    private static final String LOGTAG = "MapModule";
    /**
     * Created eagerly, so instance() never returns null.
     */
    private static MapMarkerBeaconManager instance = new MapMarkerBeaconManager();
    private List<BeaconList> beaconLists = new Vector<>();
    private BeaconList lastActiveList;
    private BMWrapper bmWrapper;
    private List<Region> activeRegions = new Vector<>();
    private Region lastRangingRegion;
    private boolean activeRanging;

    private MapMarkerBeaconManager() {
    }

    public static MapMarkerBeaconManager instance() {
        return instance;
    }

    /**
     * Duplicates, judged by equals, are ignored and trigger no ranging update.
     */
    public void addBeaconList(BeaconList list) {
        if (!this.beaconLists.contains(list)) {
            this.beaconLists.add(list);
            manageRanging(updateActiveRegions());
        }
    }

    /**
     * The first active region sets uuid, major and minor, and any later region that differs in a
     * field turns that field into a wildcard. For example, regions (U, 1, 5) and (U, 2, 5) give
     * uuid U, major null and minor 5. Differing UUIDs give "---" as the first argument and null as
     * the second. The random id only appears in the log.
     */
    private Region bestRegionToListen() {
        boolean differentUUIDs = false;
        boolean differentMajors = false;
        boolean differentMinors = false;
        boolean uuidFound = false;

        String uuid = null;
        Integer major = null;
        Integer minor = null;


        for (Region region : activeRegions) {
            if (!uuidFound) {
                uuidFound = true;
                minor = region.getMinor();
                major = region.getMajor();
                uuid = region.getProximityUUID();
                continue;
            }
            if (!region.getMajor().equals(major)) {
                differentMajors = true;
            }
            if (!region.getMinor().equals(minor)) {
                differentMinors = true;
            }
            if (!region.getProximityUUID().equalsIgnoreCase(uuid)) {
                differentUUIDs = true;
            }
        }

        final String uniqueId = UUID.randomUUID().toString();
        if (differentUUIDs) {
            Log.d("BeaconRegion", "MapMarkerBeaconManager bestRegionToListen: create random uuid: " + uniqueId);
        }

        return new Region(differentUUIDs ? "---" : uuid, differentUUIDs ? null : uuid,
                differentMajors ? null : major,
                differentMinors ? null : minor);
    }

    public void clearBeaconLists() {
        this.beaconLists.clear();
        manageRanging(updateActiveRegions());
    }

    /**
     * Does nothing when the requested state is already set. Otherwise it asks the wrapper
     * singleton to update ranging, stores the flag and rebuilds ranging with it.
     */
    public void doRange(boolean doRange) {
        if (this.activeRanging == doRange) {
            return;
        }

        BMWrapper.instance().updateRanging();
        this.activeRanging = doRange;
        manageRanging(updateActiveRegions());
    }

    private void manageRanging(List<Region> regionsRemoved) {
        if (bmWrapper == null) {
            return;
        }
        // Nothing is started or stopped while no wrapper is set. With no regions active only a
        // region still ranging is stopped.
        boolean noRegions = this.activeRegions == null || this.activeRegions.size() <= 0;
        if (noRegions && this.lastRangingRegion == null) {
            return;
        }

        // bestRegionToListen always returns a new Region, so null here means no active regions,
        // and only the last ranged region is stopped.
        Region regionToMonitor = noRegions ? null : bestRegionToListen();

        if (regionToMonitor == null) {
            try {
                bmWrapper.stopRanging(this.lastRangingRegion);
                this.lastRangingRegion = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (this.activeRanging) {

                // Regions are compared by reference and every merged region is a new object, so
                // any previously ranged region is stopped before the new one starts.
                if (regionToMonitor != this.lastRangingRegion && this.lastRangingRegion != null) {
                    this.bmWrapper.stopRanging(this.lastRangingRegion);
                }
                this.bmWrapper.startRanging(regionToMonitor, this);
                this.lastRangingRegion = regionToMonitor;

            } else {
                if (regionToMonitor != this.lastRangingRegion && this.lastRangingRegion != null) {
                    this.bmWrapper.stopRanging(this.lastRangingRegion);
                }
                // With ranging switched off, both the previous region and the newly merged region
                // are stopped, and no region is remembered.
                this.bmWrapper.stopRanging(regionToMonitor);
                this.lastRangingRegion = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onBeaconLost(Beacon beaconLost) { }

    public void onBeaconsDiscovered(Region region, List<Beacon> beaconsDiscovered) {
        List<BeaconList> relevantLists = relevantLists(beaconsDiscovered);
        // When no list is affected or none scores above 0, the active list is released only if it
        // is not blocking and reports itself out of sight.
        if (relevantLists == null || relevantLists.isEmpty()) {
            if (this.lastActiveList != null && !this.lastActiveList.isBlocking() && this.lastActiveList.outOfSight()) {
                this.lastActiveList = null;
            }
            return;
        }
        // Lists scoring 0 or less are dropped. The rest are keyed by score, an equal score
        // replaces the earlier list, and lastKey gives the highest. For example, scores 0.4, 0.9
        // and 0 make the 0.9 list the best.
        SortedMap<Float, BeaconList> sortedLists = new TreeMap<>();
        for (BeaconList list : relevantLists) {
            Float score = list.score(beaconsDiscovered);
            if (score.floatValue() > 0.0f) {
                sortedLists.put(score, list);
            }
        }
        if (sortedLists.isEmpty()) {
            if (this.lastActiveList != null && !this.lastActiveList.isBlocking() && this.lastActiveList.outOfSight()) {
                this.lastActiveList = null;
            }
            return;
        }
        BeaconList bestList = sortedLists.get(sortedLists.lastKey());
        // The current list stays active while resetTime returns true. A different best list
        // replaces it only when the current one is not blocking and the new one's discovered
        // returns true.
        if (this.lastActiveList == bestList) {
            if (!bestList.resetTime()) {
                this.lastActiveList = null;
            }
        } else if (this.lastActiveList != null && this.lastActiveList.isBlocking()) {
            // a blocking list keeps its place
        } else {
            if (bestList.discovered()) {
                this.lastActiveList = bestList;
            }
        }
    }

    /**
     * Collects the registered lists whose affectedBy accepts the discovered beacons, and returns
     * an empty list, not null, when none match.
     */
    private List<BeaconList> relevantLists(List<Beacon> list) {
        List<BeaconList> lists = new Vector<>();
        for (BeaconList current : MapMarkerBeaconManager.this.beaconLists) {
            if (current.affectedBy(list)) {
                lists.add(current);
            }
        }
        return lists;
    }

    public void removeBeaconList(BeaconList list) {
        if (this.beaconLists.contains(list)) {
            this.beaconLists.remove(list);
            manageRanging(updateActiveRegions());
        }
    }

    public boolean serviceCanBeStopped() {
        return this.beaconLists.size() <= 0;
    }

    /**
     * Rebuilds activeRegions from all registered lists without duplicates, and returns the
     * previously active regions that are no longer among them.
     */
    private List<Region> updateActiveRegions() {
        List<Region> newRegions = new Vector<>();
        List<Region> regionsToRemove = new Vector<>();
        for (BeaconList current : this.beaconLists) {
            for (Region region : current.buildRegions()) {
                if (newRegions.contains(region)) continue;
                newRegions.add(region);
            }
        }

        for (Region region : this.activeRegions) {
            if (newRegions.contains(region)) continue;
            regionsToRemove.add(region);
        }
        this.activeRegions = newRegions;
        return regionsToRemove;
    }

    public void updateRanging() {
        manageRanging(updateActiveRegions());
    }

    @Override
    public void useBeaconManager(BMWrapper bmWrapper) {
        this.bmWrapper = bmWrapper;
    }

    public void resetLastBeaconList() {
        this.lastActiveList = null;
    }
}
