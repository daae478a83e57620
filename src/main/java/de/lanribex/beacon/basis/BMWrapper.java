package de.lanribex.beacon.basis;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.BeaconManager;
import de.lanribex.beacon.basis.beaconwrapper.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Shared bridge between the scanning service and the app. It passes each ranged beacon to the
 * filters registered for it, then hands the whole update to every additional manager.
 */
public class BMWrapper implements BeaconManager.RangingListener, BeaconDiscoverEvent, IBeaconListener, OnServiceReadyListener
{
    /**
     * Created only by instance(). Apart from connect(), methods use it without a null check, so
     * instance() must have run first.
     */
    private static BeaconManager beaconManager = null;
    private final List<AdditionalRangingListener> additionalManagers = new Vector<>();
    public static ScanPeriod scanPeriod = ScanPeriod.RANGING;
    public Map<String, List<BaseRangeFilterInterface>> filters;
    public List<BaseRangeFilterInterface> filtersList;
    private final static BMWrapper bmWrapperInstance = new BMWrapper(new HashMap<String, List<BaseRangeFilterInterface>>(), new Vector<BaseRangeFilterInterface>());
    /**
     * True while the last updateRanging() call found no filters; the next call with work to do
     * clears it and ranges the filters.
     */
    private boolean listHadNoFilters = true;

    /**
     * Returns the shared instance; on the first call the BeaconManager is set up
     * with the default region from the config.
     */
    public static BMWrapper instance()
    {
        Log.d("beaconInit", "BMWrapper instance");
        if(beaconManager == null)
        {
            Log.d("beaconInit", "BMWrapper instance - manager");
            Context con = BeaconCMSApp.getInstance().getAppContext();
            beaconManager = BeaconManager.getInstance(con);
            String uuid = con.getString(R.string.beacon_uuid);
            Log.d("BeaconStart", "BMWrapper" + ": instance add default region: " + "Kontakt");

            // Stays 0 when the configured major is not a number; the failure is only logged.
            int beaconMajor = 0;
            String majorString = con.getString(R.string.beacon_major_id);
            try
            {
                beaconMajor = Integer.parseInt(majorString);
            }
            catch(Exception e)
            {
                Log.e("", "BMWrapperInvalid MajorId in config: " + majorString + ": " + e.getMessage());
            }
            beaconManager.addRegion("Kontakt", uuid, beaconMajor);

            for(IBeaconRegion r : beaconManager.getRegions())
            {
                Log.d("BeaconStart", "BMWrapper: instance added region: " + r.getIdentifier());
            }
        }
        return bmWrapperInstance;
    }

    /**
     * Private; the shared instance is obtained through instance().
     */
    private BMWrapper(Map<String, List<BaseRangeFilterInterface>> _filters, List<BaseRangeFilterInterface> _filtersList)
    {
        Log.d("beaconInit", "BMWrapper Contruct");
        this.filters = _filters;
        this.filtersList = _filtersList;
    }

    public void addAdditionalManager(AdditionalRangingListener listener)
    {
        Log.d("beaconInit", "BMWrapper addAdditionalManager");
        // A listener already registered is ignored, so useBeaconManager is called once per
        // registration.
        if(!additionalManagers.contains(listener))
        {
            this.additionalManagers.add(listener);
            listener.useBeaconManager(this);
        }
    }

    @Override
    public final void addFilter(BaseRangeFilterInterface beaconRangeFilter)
    {
        Log.d("beaconInit", "BMWrapper addFilter");
        // Each filter is kept both in the map under its beacon ID and in the flat list used for
        // ranging. The known-ID branch adds it to each only if it is not already there.
        if(filters.containsKey(beaconRangeFilter.getBeaconID()))
        {
            if(!filters.get(beaconRangeFilter.getBeaconID()).contains(beaconRangeFilter))
            {
                filters.get(beaconRangeFilter.getBeaconID()).add(beaconRangeFilter);
            }
            if(!filtersList.contains(beaconRangeFilter))
            {
                filtersList.add(beaconRangeFilter);
            }
        }
        else
        {
            List<BaseRangeFilterInterface> beaconIdFilters = new Vector<>();
            filtersList.add(beaconRangeFilter);
            beaconIdFilters.add(beaconRangeFilter);
            filters.put(beaconRangeFilter.getBeaconID(), beaconIdFilters);
        }
        // next step if filters are added we startRanging again
        updateRanging();
    }


    /**
     * Passes a beacon to each filter of the given list.
     *
     * @param newlyDiscoveredBeacon  The beacon nearby
     * @param listtocheck            The filters we want to check
     */
    private void checkFilter(Beacon newlyDiscoveredBeacon, List<BaseRangeFilterInterface> listtocheck)
    {
        Log.d("beaconInit", "BMWrapper checkFilter");
        //foreach filter we check the beacons
        for(BaseRangeFilterInterface brfi : listtocheck)
        {
            brfi.testBeaconRegion(newlyDiscoveredBeacon);
        }
    }

    @Override
    public void onIBeaconDiscovered(final IBeaconDevice beacon, final IBeaconRegion region)
    {
        this.onIBeaconsUpdated(Arrays.asList(beacon), region);
        // Place actions: the discovered device is entered as a region of its own.
        BeaconManager.MonitoringListener monitoringListener = beaconManager.getMonitoringListener();
        if(monitoringListener != null)
        {
            Beacon entered = new Beacon(beacon);
            monitoringListener.onEnteredRegion(new Region(entered.getUniqueId(), entered.getProximityUUID(), entered.getMajor(), entered.getMinor()), Arrays.asList(entered));
        }
    }

    @Override
    public void onIBeaconsUpdated(final List<IBeaconDevice> beacons, final IBeaconRegion region)
    {
        Region convertedRegion = new Region(region.getIdentifier(), region.getProximity().toString(), region.getMajor(), region.getMinor());
        //Convert iBeaconDevice to compatible object:
        List<Beacon> convertedBeacons = new ArrayList<>();
        for(IBeaconDevice device : beacons)
        {
            convertedBeacons.add(new Beacon(device));
        }

        //Sort list by distance
        convertedBeacons.sort(new Comparator<Beacon>()
        {
            @Override
            public int compare(Beacon t0, Beacon t1)
            {
                return Double.compare(t0.getDistance(), t1.getDistance());
            }
        });

        //Use sorted beacon list to update own filters:
        for(Beacon beacon : convertedBeacons)
        {

            // Filters are stored under getBeaconID() but looked up here by proximity UUID. A
            // filter is tested only when its beacon ID equals the beacon's UUID.
            if(filters.containsKey(beacon.getProximityUUID())) //Filters are looked up by the beacon's ProximityUUID
            {
                List<BaseRangeFilterInterface> list = this.filters.get(beacon.getProximityUUID());
                if(list != null)
                {
                    checkFilter(beacon, list);
                }
            }
        }

        //After filters have been updated, call the additionalManagers:
        for(AdditionalRangingListener ranger : this.additionalManagers)
        {
            ranger.onBeaconsDiscovered(convertedRegion, convertedBeacons);
        }

    }

    /**
     * Does nothing; beacon events reach this class through the IBeaconListener callbacks instead.
     */
    @Override
    public final void onBeaconsDiscovered(final Region region, final List<Beacon> beacons)
    {
    }

    /**
     * Called when the IBeaconDevice lose was called in the service.
     *
     * @param beacon the beacon that is lost
     * @param region the currently set region
     */
    @Override
    public void onIBeaconLost(final IBeaconDevice beacon, final IBeaconRegion region)
    {
        Beacon convertedBeacon = new Beacon(beacon);
        Log.d("Beacon", "BMWrapper: onIBeaconLost: beacon: " + convertedBeacon.toString() + ", region: " + region.toString());
        for(AdditionalRangingListener ranger : this.additionalManagers)
        {
            ranger.onBeaconLost(convertedBeacon);
        }
        if(beaconManager.getMonitoringListener() != null)
        {
            beaconManager.getMonitoringListener().onExitedRegion(new Region(convertedBeacon.getUniqueId(), convertedBeacon.getProximityUUID(), convertedBeacon.getMajor(), convertedBeacon.getMinor()));
        }
    }

    @Override
    public void onBeaconLost(Beacon beacon)
    {

    }

    public void removeAdditionalManager(AdditionalRangingListener listener)
    {
        this.additionalManagers.remove(listener);
    }

    @Override
    public final void removeFilter(BaseRangeFilterInterface beaconRangeFilter)
    {
        Log.d("beaconInit", "BMWrapper removeFilter");
        // Must run before the filter leaves filtersList, because removeRanging stops a region only
        // for filters still in that list.
        removeRanging(beaconRangeFilter);
        if(filters.containsKey(beaconRangeFilter.getBeaconID()))
        {
            filters.get(beaconRangeFilter.getBeaconID()).remove(beaconRangeFilter);
        }

        filtersList.remove(beaconRangeFilter);
        updateRanging();
    }

    @Override
    public final void removeFilterList(List<BaseRangeFilterInterface> beaconWithrangeFilter)
    {
        Log.d("beaconInit", "BMWrapper removeFilterList");
        removeRanging(beaconWithrangeFilter);
        for(BaseRangeFilterInterface beaconRangeFilter : beaconWithrangeFilter)
        {
            if(filters.containsKey(beaconRangeFilter.getBeaconID()))
            {
                filters.get(beaconRangeFilter.getBeaconID()).remove(beaconRangeFilter);
                // A filter whose beacon ID has no map entry is left in filtersList here.
                filtersList.remove(beaconRangeFilter);
            }
        }
        updateRanging();
    }

    /**
     * Remove a region from the Beaconmanager, so we get no changes for Beacons
     * affected by this Region, but this doesn't mean that we get no information
     * about we were around this region, we can get this from the onIn and exit triggers
     */
    public void removeRanging(BaseRangeFilterInterface beaconRangeFilter)
    {
        Log.d("beaconInit", "BMWrapper removeRanging");
        if(filtersList.contains(beaconRangeFilter))
        {
            try
            {
                beaconManager.stopRanging(beaconRangeFilter.buildRegion());
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove a region from the Beaconmanager, so we get no changes for Beacons
     * affected by this Region, but this doesn't mean that we get no information
     * about we were around this region, we can get this from the onIn and exit triggers
     */
    private void removeRanging(List<BaseRangeFilterInterface> beaconRangeFilter)
    {
        Log.d("beaconInit", "BMWrapper removeRanging");
        for(BaseRangeFilterInterface beaconRangeFilter_single : beaconRangeFilter)
        {
            if(filtersList.contains(beaconRangeFilter_single))
            {
                try
                {
                    beaconManager.stopRanging(beaconRangeFilter_single.buildRegion());
                }
                catch(RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void connect()
    {
        Log.d("beaconInit", "BMWrapper connect");
        if(beaconManager != null && !beaconManager.isConnected())
        {
            beaconManager.connect(this);
        }
    }

    @Override
    public void onServiceReady()
    {
        Log.d("beaconInit", "BMWrapper serviceReady");
        Log.d("BeaconStart", "BMWrapper: onServiceReady - updateRanging: isConnected: " + isConnected() + " is scanning: " + isScanning());
        // Registers for beacon events, then starts scanning if needed and pushes the current
        // filters.
        beaconManager.setBeaconListener(this);
        setMonitoringListener(BeaconCMSApp.getInstance().placeActionListener);

        if(!isScanning())
        {
            startScanning();
        }

        // this calls the from outside generated filter list and add them to the beacon manager
        updateRanging();
    }

    /**
     * Stops ranging for all filters and disconnects the beaconmanager when no additional manager is registered.
     */
    public final void stopListen()
    {
        Log.d("beaconInit", "BMWrapper stopListen");
        try
        {
            for(BaseRangeFilterInterface filter : filtersList)
            {
                beaconManager.stopRanging(filter.buildRegion());
            }
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
        }

        boolean allCanBeStopped = true;
        for(AdditionalRangingListener additionalManager : additionalManagers)
        {
            if(!additionalManager.serviceCanBeStopped())
            {
                allCanBeStopped = false;
            }
        }

        // With any additional manager registered nothing is disconnected, even if all of them
        // allow stopping. With none registered, the loop above leaves allCanBeStopped true.
        if(allCanBeStopped && additionalManagers.size() == 0)
        {
            beaconManager.disconnect();
        }
    }


    /**
     * call this method if some methods changed, like more filter was added or removed.
     */
    public void updateRanging()
    {
        Log.d("beaconInit", "BMWrapper updateRanging");
        // allCanBeStopped becomes false when any additional manager still needs the service. Ranging
        // is then kept up even with no filters.
        boolean allCanBeStopped = true;
        for(AdditionalRangingListener additionalManager : additionalManagers)
        {
            if(!additionalManager.serviceCanBeStopped())
            {
                allCanBeStopped = false;
            }
        }
        if(filtersList.size() != 0 || !allCanBeStopped)
        {
            // das verarbeiten der Filter, wenn wir changed filters bekommen
            if(listHadNoFilters)
            {
                listHadNoFilters = false;
            }
            try
            {
                for(BaseRangeFilterInterface beaconRangeFilter : filtersList)
                {
                    Log.d("beaconInit", "startRanging: filter: " + beaconRangeFilter.getBeaconID());
                    startRanging(beaconRangeFilter.buildRegion(), this);
                }
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            listHadNoFilters = true;
        }
    }

    public void disconnect()
    {
        BeaconCMSApp.getInstance();
        Log.d("ENBeacon", "BMWrapper disconnect");
        beaconManager.disconnect();
    }

    public boolean isConnected()
    {
        return beaconManager.isConnected();
    }

    public boolean isScanning()
    {
        return beaconManager.isScanning();
    }

    /**
     * Restarts if already scanning, so it behaves exactly like restartScanning().
     */
    public void startScanning()
    {
        if(beaconManager.isScanning())
        {
            beaconManager.restartScanning();
        }
        else
        {
            beaconManager.startScanning();
        }
    }

    public void restartScanning()
    {
        if(beaconManager.isScanning())
        {
            beaconManager.restartScanning();
        }
        else
        {
            beaconManager.startScanning();
        }
    }

    public void stopScanning()
    {
        BeaconCMSApp.getInstance();
        Log.d("ENBeacon", "BMWrapper stopScanning");
        beaconManager.stopScanning();
    }

    public void setScanPeriod(ScanPeriod scanPeriod)
    {
        beaconManager.setBackgroundScanPeriod(scanPeriod);
    }

    public void setMonitoringListener(BeaconManager.MonitoringListener monitoringListener)
    {
        Log.d("beaconInit", "BMWrapper monitoringListener");
        beaconManager.setMonitoringListener(monitoringListener);
    }

    public void setBackgroundScanPeriod(ScanPeriod scanPeriod)
    {
        Log.d("beaconInit", "BMWrapper scanPeriod");
        beaconManager.setBackgroundScanPeriod(scanPeriod);
    }

    public void startRanging(Region region, Object place) throws RemoteException
    {
        Log.d("beaconInit", "BMWrapper: startRanging: Region: " + region.toString());
        // addRegion reports whether the region set changed. Scanning is restarted only for a real
        // change; when not connected or not scanning it is started instead.
        boolean changedRegions = beaconManager.addRegion(region.getIdentifier(), region.getProximityUUID(), region.getMajor());
        if(beaconManager.isConnected() && beaconManager.isScanning())
        {
            if(changedRegions)
            {
                beaconManager.restartScanning();
            }
        }
        else
        {
            beaconManager.startScanning();
        }
    }

    public void stopRanging(Region region) throws RemoteException
    {
        // The ranging of this region is stopped only if it was actually removed from the region
        // set.
        if(beaconManager.removeRegion(region.getIdentifier(), region.getProximityUUID(), region.getMajor()))
        {
            beaconManager.stopRanging(region);
        }
    }

    /**
     * Outside consumers of the wrapper's ranging updates. serviceCanBeStopped() lets them keep
     * ranging and the connection alive.
     */
    public interface AdditionalRangingListener extends BeaconManager.RangingListener
    {
        @Override
        void onBeaconsDiscovered(Region region, List<Beacon> list);

        void useBeaconManager(BMWrapper wrapper);

        void updateRanging();

        boolean serviceCanBeStopped();
    }


}
