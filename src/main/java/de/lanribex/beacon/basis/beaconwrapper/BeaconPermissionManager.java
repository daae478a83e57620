package de.lanribex.beacon.basis.beaconwrapper;

/**
 * Remembers for the process whether the beacon permissions were granted. The BeaconManager does
 * nothing while they are not.
 */
public class BeaconPermissionManager {

    private static BeaconPermissionManager instance = null;
    private boolean hasBeaconPermission = false;

    private BeaconPermissionManager() {
    }

    public static synchronized BeaconPermissionManager getInstance() {
        if (instance == null) {
            instance = new BeaconPermissionManager();
        }
        return instance;
    }

    public boolean hasBeaconPermissions() {
        return hasBeaconPermission;
    }

    public void setHasBeaconPermission(boolean hasBeaconPermission) {
        this.hasBeaconPermission = hasBeaconPermission;
    }
}
