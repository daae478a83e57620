/*
 * Wraps a Kontakt SDK ProximityManager in a lazily created singleton that keeps a local list of up
 * to twenty iBeacon regions and forwards connect, scan and listener calls to the SDK. getInstance
 * must be called first with a Context. It builds the singleton, initializes the SDK, configures
 * low-latency scanning with the scan period held in BMWrapper, and installs a scan status listener
 * that only logs. Callers then connect with an OnServiceReadyListener; the start, stop and restart
 * scanning calls act only once the SDK reports a connection. Most calls first check
 * BeaconPermissionManager and silently do nothing when permissions are missing.
 */
package de.lanribex.beacon.basis.beaconwrapper;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.ScanStatusListener;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import de.lanribex.beacon.basis.BMWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BeaconManager {
    /**
     * A concrete class rather than an interface, so a subclass overrides only the callback it
     * needs; both default bodies just log the region.
     */
    public static class MonitoringListener{
    public void onEnteredRegion(Region region, List<Beacon> list) {
        Log.d("BeaconStart", "MonitoringListener"+"onEnteredRegion (NI): Region: "+region.toString());
    }

    public void onExitedRegion(Region region) {
        Log.d("BeaconStart", "MonitoringListener"+"onExitedRegion: Region (NI): "+region.toString());
    }
}

    public interface RangingListener{
        void onBeaconsDiscovered(Region region, List<Beacon> list);
        void onBeaconLost(Beacon beacon);
    }

    /**
     * Created by the first getInstance call and never reset by this class.
     */
    private static BeaconManager instance=null;
    /**
     * Upper bound enforced by addRegion: with 20 regions stored, every further add returns false.
     */
    private static final int REGION_MAX=20;
    /**
     * Local copy of the monitored regions; addRegion pushes the whole list to the SDK each time,
     * and getRegions returns this list itself.
     */
    private List<IBeaconRegion> regions=null;
    private BeaconPermissionManager beaconPermissionManager=null;
    private ProximityManager proximityManager = null;
    private Context appContext=null;
    /**
     * Set only by a successful connect; read here just for the onScanStart log line.
     */
    private OnServiceReadyListener serviceReadyListener=null;
    private MonitoringListener monitoringListener=null;


    /**
     * Private so instances come only from getInstance; the permission manager is fetched once and
     * reused by every check.
     */
    private BeaconManager (){
        regions=new ArrayList<IBeaconRegion>();
        beaconPermissionManager=BeaconPermissionManager.getInstance();
    }

    /**
     * The proximityManager null check makes setup run once. Later calls ignore their Context and
     * return the already configured instance.
     */
    public static BeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        if (instance.proximityManager == null) {
            Log.d("BeaconStart", BeaconManager.class.getSimpleName()+": Constructor");
                KontaktSDK.initialize(context);
                instance.appContext=context;
                instance.proximityManager = ProximityManagerFactory.create(context);
                // Low-latency scan mode with device updates delivered every 1000 ms; the scan
                // period comes from the static BMWrapper.scanPeriod, which setBackgroundScanPeriod
                // can later replace.
                instance.proximityManager.configuration()
                        .scanMode(ScanMode.LOW_LATENCY)
                        .deviceUpdateCallbackInterval(1000)
                        .scanPeriod(BMWrapper.scanPeriod);
                // Every callback only logs; scan errors are not acted on or passed to callers.
                instance.proximityManager.setScanStatusListener(
                        new ScanStatusListener() {
                            @Override
                            public void onScanStart() {
                                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanStart: listener: "+instance.serviceReadyListener);
                            }

                            @Override
                            public void onScanStop() {
                                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanStop-"+this.hashCode());
                            }

                            @Override
                            public void onScanError(ScanError scanError) {
                                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onScanError");

                            }

                            @Override
                            public void onMonitoringCycleStart() {
                                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onMonitoringCycleStart");
                            }

                            @Override
                            public void onMonitoringCycleStop() {
                                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + " setScanStatusListener: onMonitoringCycleStop");
                            }
                        })
                ;
        }
        return instance;
    }

    /**
     * Removal succeeds only if a region built from the same values compares equal to a stored one.
     * The SDK is not told, so its region set stays unchanged until the next addRegion pushes the
     * list. A malformed uuid makes UUID.fromString throw IllegalArgumentException.
     */
    public boolean removeRegion(String identity,
                              String uuid,
                              Integer major) {
        BeaconRegion beaconRegion = new BeaconRegion.Builder()
                .identifier(identity)
                .proximity(UUID.fromString(uuid))
                .major(major)
                .build();

        return regions.remove(beaconRegion);
    }

    /**
     * Returns true only when a new region was stored and sent to the SDK; a duplicate or a full
     * list yields false.
     */
    public boolean addRegion(String identity, String uuid, int major) {
        Log.d("beaconInit", "Manager addRegion");;
        if(regions.size()<REGION_MAX) {
            IBeaconRegion region = new BeaconRegion.Builder()
                    .identifier(identity)
                    .proximity(UUID.fromString(uuid))
                    .major(major)
                    .build();
            if (regions.contains(region)) {
                return false;
            } else {
                regions.add(region);
                // The whole list is re-sent rather than the single region, so the SDK's region set
                // matches the local list after each add.
                proximityManager.spaces().iBeaconRegions(regions);
                Log.d("BeaconRegion", BeaconManager.class.getSimpleName()+" addRegion: region: "+region.getIdentifier()+" regions size: "+regions.size());
                return true;
            }
        }
        else {
            Log.d("BeaconInit", BeaconManager.class.getSimpleName()+" addRegion: region max reached: " );
        }
        return false;
    }

    public List<IBeaconRegion> getRegions() {
        return regions;
    }

    /**
     * The listener is stored only when connect is actually forwarded. Without permissions nothing
     * happens, and the listener is never called.
     */
    public void connect(OnServiceReadyListener listener){
        Log.d("beaconInit", "Manager connect");
        if(beaconPermissionManager.hasBeaconPermissions()) {
        if (proximityManager != null) {
                proximityManager.connect(listener);
                this.serviceReadyListener=listener;
            }
        }
    }
    public void disconnect(){
        Log.d("beaconInit", "Manager disconnect");
        if(beaconPermissionManager.hasBeaconPermissions()) {
        if (proximityManager != null) {
                Log.d("BeaconStart", BeaconManager.class.getSimpleName() + ": disconnect");
                proximityManager.disconnect();
            }
        }
    }

    /**
     * Reports false instead of failing when no proximity manager exists.
     */
    public boolean isConnected() {
        Log.d("beaconInit", "Manager isConnected");
        if(proximityManager != null) {
            Log.d("beaconInit", "Manager isConnected : " + proximityManager.isConnected());
            return proximityManager.isConnected();
        }
        else return false;
    }
    public boolean isScanning() {
        Log.d("beaconInit", "Manager isScanning");
        if(proximityManager != null) {
            Log.d("beaconInit", "Manager isScanning : " + proximityManager.isScanning());
            return proximityManager.isScanning();
        }
        else return false;
    }

    /**
     * Scanning starts only after the SDK reports a connection, so calling this before the
     * service-ready callback does nothing. Only the missing-permission path is logged; the
     * not-connected path is silent.
     */
    public void startScanning() {
        Log.d("Beacon", "Manager startScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if (proximityManager != null){
          if(proximityManager.isConnected()) {
                proximityManager.startScanning();
                Log.d("Beacon", BeaconManager.class.getSimpleName() + ": startScanning: isScanning");
            }
         }
        }
        else Log.d("beaconInit", BeaconManager.class.getSimpleName() + ": startScanning - no permission " );
    }
    public void stopScanning() {
        Log.d("Beacon", "Manager stopScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if (proximityManager != null) {
           if(proximityManager.isConnected()) {
            proximityManager.stopScanning();
           }
         }
        }
    }
    /**
     * Same guards as startScanning; it is a no-op while disconnected.
     */
    public void restartScanning() {
        Log.d("beaconInit", "Manager restartScanning");
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if (proximityManager != null) {
           if(proximityManager.isConnected()) {
            proximityManager.restartScanning();
           }
         }
        }
    }

    /**
     * Replaces the scan period configured in getInstance; without permissions the old period
     * stays.
     */
    public void setBackgroundScanPeriod(ScanPeriod scanPeriod){
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if(proximityManager!=null)
          proximityManager.configuration().scanPeriod(scanPeriod);
        }
    }

    /**
     * A null listener is ignored, so this cannot clear a listener that is already set.
     */
    public void setBeaconListener(BMWrapper beaconListener){
        Log.d("beaconInit", "Manager beaconListener");
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if((proximityManager!=null)&&(beaconListener!=null)) {
            proximityManager.setIBeaconListener(beaconListener);
        }}
    }

    /**
     * The region argument is not used: it stops the whole scan, without the connection check that
     * stopScanning makes.
     */
    public void stopRanging(Region lRegion) throws RemoteException{
        Log.d("beaconInit", "Manager stopRanging");
        if(beaconPermissionManager.hasBeaconPermissions()) {
         if(proximityManager!=null)
         proximityManager.stopScanning();

        }
    }
    /**
     * Without permissions the listener is not stored, and getMonitoringListener keeps returning
     * the previous value, null at first.
     */
    public void setMonitoringListener(MonitoringListener listener){
    Log.d("beaconInit", "Manager monitoringListener");
        if(beaconPermissionManager.hasBeaconPermissions()) {
            monitoringListener=listener;
        }
    }

    public MonitoringListener getMonitoringListener(){
        return monitoringListener;
    }
}
