/*
 * Keeps one Region per RegionConfig of a BeaconConfig and updates them on beacon-wrapper region
 * events. build must run first, because entered only walks the list that build filled. For each
 * event, every Region whose DeviceConfigs match the beacon region is told of the enter or exit.
 * The caller's lists gain the Regions whose isEntered state flipped because of that event.
 */
package de.lanribex.beacon.basis.service;

import android.util.Log;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RegionManager {

    private List<Region> regions;
    private BMWrapper bmWrapper;

    public RegionManager(){
        regions = new Vector<Region>();
    }

    public void build(BeaconConfig config, BMWrapper wrapper){
        bmWrapper = wrapper;
        // The list is cleared before the null check, so a null config leaves the manager with no
        // regions rather than the previous ones.
        regions.clear();
        if(config == null) return;

        final Map<Integer, RegionConfig> configs = config.getRegionConfigs();
        // Region order follows the map's key iteration order, which is also the order Regions are
        // appended to the caller's lists.
        for(final Integer key : configs.keySet()){
            final RegionConfig regionConfig = configs.get(key);
            Region region = new Region(regionConfig, config);
            regions.add(region);
        }
    }

    /**
     * beaconRegion is the beacon-wrapper Region, unlike the service Region in this list;
     * enteredBool picks the enter or exit branch, and the two lists are filled by the caller's
     * reference.
     */
    public void entered(final de.lanribex.beacon.basis.beaconwrapper.Region beaconRegion, boolean enteredBool,
                        List<Region> regionsEntered, List<Region> regionsExited){

        for(final Region r : regions){

            if(enteredBool){

                for(final DeviceConfig deviceConfig : r.getDeviceConfigs()){

                    // A Region can have several matching DeviceConfigs; wasEntered is read before
                    // each call, so the Region is reported only on a call that moves it from not
                    // entered to entered.
                    if(deviceConfig.matchesRegion(beaconRegion)){
                            final boolean wasEntered = r.isEntered();
                            Log.i("wasEntered", (wasEntered ? "yes" : "no"));
                            r.entered(true, deviceConfig);
                            if (r.isEntered() && !wasEntered) {
                                Log.i("isEnteredNow", "yes");
                                regionsEntered.add(r);
                            }
                    }
                }
            }

            if(!enteredBool){

                for(final DeviceConfig deviceConfig : r.getDeviceConfigs()){

                    if(deviceConfig.matchesRegion(beaconRegion)){
                        final boolean wasEntered = r.isEntered();
                        r.entered(false, deviceConfig);
                            // Symmetric to the enter branch: reported only when one call moves the
                            // Region from entered to not entered.
                            if (!r.isEntered() && wasEntered) {
                                regionsExited.add(r);
                            }
                    }
                }
            }
        }
    }
}
