/*
 * A single shared instance collects BeaconLists, works out which regions they need, and ranges one
 * combined region through the BMWrapper passed in useBeaconManager. Adding or removing lists,
 * clearing them, toggling ranging and updateRanging each call updateActiveRegions and then
 * manageRanging. manageRanging starts or stops ranging on that combined region. Ranging results
 * come in through onBeaconsDiscovered, which picks the best-scoring list, records it in
 * lastActiveList, and lets a blocking list keep priority. serviceCanBeStopped is true only when no
 * lists are registered.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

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

public class ExponatListBeaconManager implements BMWrapper.AdditionalRangingListener{
	
	private static final String LOGTAG = "Challenge";
	/**
	 * Created eagerly. The private constructor means instance() is the only way to get it.
	 */
	private static ExponatListBeaconManager instance = new ExponatListBeaconManager();
	private List<BeaconList> beaconLists = new Vector<BeaconList>();
	private List<Region> activeRegions = new Vector<Region>();
	private BMWrapper bmWrapper;
	/**
	 * Whether ranging should run. It changes only in doRange.
	 */
	private boolean activeRanging;
	/**
	 * The region most recently started by startRanging, or null after ranging was switched off.
	 */
	private Region lastRangingRegion;
	/**
	 * The list whose discovered call last returned true. It is cleared when it is not blocking and
	 * is out of sight, or when its reset check fails.
	 */
	private BeaconList lastActiveList;
	
	private ExponatListBeaconManager(){
		
	}
	
	public static ExponatListBeaconManager instance(){
		return instance;
	}
	
	public void addBeaconList(BeaconList bList){
		// A list already present (by equals) is ignored, and no ranging update happens.
		if(!beaconLists.contains(bList)){
			beaconLists.add(bList);			
			manageRanging(updateActiveRegions());			
		}
	}
	
	/**
	 * Builds one region covering all active regions; values that differ between them are left open.
	 */
	private Region bestRegionToListen(){
		boolean diffMajor = false;
		boolean diffUUID = false;
		boolean diffMinor = false;
		boolean first = true;
		Integer minor = null;
		Integer major = null;
		String uuid = null;

		// The first region sets the reference values, and each later region is compared with them.
		// Example: regions (U, major 1, minor 5) and (U, major 2, minor 5) differ only in major,
		// so the result is (U, U, null, 5).
		for(Region r : activeRegions){
			if(!first){
				if(!r.getMajor().equals(major))
					diffMajor = true;
				if(!r.getMinor().equals(minor))
					diffMinor = true;
				if(!r.getProximityUUID().equalsIgnoreCase(uuid))
					diffUUID = true;

			} else {
				first = false;
				minor = r.getMinor();
				major = r.getMajor();
				uuid = r.getProximityUUID();
			}
		}

		// The random UUID appears only in the log line. When UUIDs differ, the region itself gets
		// "---" and a null UUID.
		String uuidString = UUID.randomUUID().toString();

		if(diffUUID) {
			Log.d("BeaconRanging", "ExponatListBeaconManager bestRegionToListen: create random uuid: " + uuidString);
		}

        // A field that differs between regions becomes null in the combined region. The first
        // argument is the shared UUID, or "---" when UUIDs differ.
        return new Region(diffUUID ? "---" : uuid, diffUUID ? null : uuid, diffMajor ? null : major, diffMinor ? null : minor);
	}

	/**
	 * Returns a separate list of the removed entries, then re-evaluates the regions, which are now
	 * empty.
	 */
	public List<BeaconList> clearBeaconLists(){
		List<BeaconList> removed = new Vector<BeaconList>();
		removed.addAll(beaconLists);
		beaconLists.clear();
		manageRanging(updateActiveRegions());
		return removed;
	}
	
	public void doRange(boolean ranging){
		// Nothing happens if the requested state equals the current one. Otherwise BMWrapper is
		// told to update before the flag changes.
		if (activeRanging == ranging) return;
		BMWrapper.instance().updateRanging();
		activeRanging = ranging;

		manageRanging(updateActiveRegions());		

	}
	
	private void manageRanging(List<Region> deprecatedRegions){

		if (activeRegions != null && activeRegions.size() > 0){
			Region bestRegion = bestRegionToListen();

			if(bestRegion != null){
				try {
					if (activeRanging){
						// bestRegionToListen builds a new Region on every call, so this reference
						// comparison holds whenever a previous region exists. That previous region
						// is always stopped before the new one starts.
						if (bestRegion != lastRangingRegion){
							if (lastRangingRegion != null){
								bmWrapper.stopRanging(lastRangingRegion);
							}
						}
						bmWrapper.startRanging(bestRegion, this);
						lastRangingRegion = bestRegion;
					} else {
						if (bestRegion != lastRangingRegion){
							if (lastRangingRegion != null){
								bmWrapper.stopRanging(lastRangingRegion);
							}
						}
						// With ranging off, the combined region is stopped as well and the last
						// ranging region is reset.
						bmWrapper.stopRanging(bestRegion);
						lastRangingRegion = null;
					}

				} catch (RemoteException e) {
					// On a RemoteException the stack trace is printed, and lastRangingRegion keeps
					// its value from before the failed call.
					e.printStackTrace();
				}
			}else{
				try {
					bmWrapper.stopRanging(lastRangingRegion);
					lastRangingRegion = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	@Override
	public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
        List<BeaconList> matches = relevantLists(beacons);
		// No affected list: the current list is dropped only if it is not blocking and its
		// outOfSight returns true.
		if (matches == null || matches.isEmpty()){
			if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()){
                lastActiveList = null;
            }
			return;
		}
		// Sorted by score, so lists with score 0 or less are left out. Two lists with the same
		// score share one key, and the later one in matches replaces the earlier. Example: scores
		// 0.4, 0.9 and 0 give best match 0.9.
		SortedMap<Float, BeaconList> result = new TreeMap<Float, BeaconList>();
		for(BeaconList l : matches){
			float score = l.score(beacons);
			if (score > 0){
                result.put(score, l);
			}
		}
		
		if (result.isEmpty()){
			
			if (lastActiveList != null && !lastActiveList.isBlocking() && lastActiveList.outOfSight()){
                lastActiveList = null;
            }
			return;
			
		}
		BeaconList bestMatch = result.get(result.lastKey());

		// If the best list was already active, it stays active only when its resetTime returns
		// true. Otherwise lastActiveList is cleared.
		if (lastActiveList == bestMatch){
			// Vor start prüfen ob resetZeit eingerichtet ist
			// wenn pause noch nicht genug reset zeit dann startet es nur das abspielen
			if(!bestMatch.resetTime())
            lastActiveList = null;

		}
		
		if (lastActiveList != null && lastActiveList != bestMatch && lastActiveList.isBlocking()){
			// a blocking list keeps priority over a different best match
			return;
		}

		// The best list becomes the active one only if its discovered call returns true.
		if (bestMatch.discovered()){
			lastActiveList = bestMatch;
			
		}

	}

	/**
	 * Keeps the lists whose affectedBy reports these beacons, in registration order. The result is
	 * empty, never null.
	 */
	private List<BeaconList> relevantLists(List<Beacon> beacons){
		List<BeaconList> result = new Vector<BeaconList>();		
		
		for(BeaconList l : beaconLists){
			if(l.affectedBy(beacons)){
				result.add(l);
            }
		}		
		
		return result;
		
	}

	@Override
	public void onBeaconLost(Beacon beacon) {
	}

	public void removeBeaconList(BeaconList list){
		if (beaconLists.contains(list)){
			beaconLists.remove(list);
			manageRanging(updateActiveRegions());
			
		}
	}
	
	@Override
	public boolean serviceCanBeStopped() {
		// true only when no beacon list is registered.
		return beaconLists.size() > 0 ? false : true;
	}

	/**
	 * Rebuilds the active regions from all beacon lists and returns the regions no longer in use.
	 */
	private List<Region> updateActiveRegions(){
		List<Region> activated = new Vector<Region>();
		List<Region> deprecated = new Vector<Region>();
		for(BeaconList bl : beaconLists){
			for (Region r : bl.buildRegions()){
				// A region needed by several lists is kept once, compared by equals.
				if (!activated.contains(r)){
					activated.add(r);
					
				}
			}
		}
		for(Region r : activeRegions){
			if (!activated.contains(r)){
				deprecated.add(r);
			}
		}
		// The whole set is replaced. Regions in the old set but not the new one are returned as
		// deprecated.
		activeRegions = activated;
		return deprecated;
	}

	@Override
	public void updateRanging() {
		// The listener callback runs the same region rebuild and ranging update as the list
		// changes do.
		manageRanging(updateActiveRegions());
        
	}
	
	@Override
	public void useBeaconManager(BMWrapper bmWrapper){
		this.bmWrapper = bmWrapper;
	}

}
