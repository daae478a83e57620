/*
 * Checks that beacon scanning follows the permission state and the activity lifecycle, and that
 * simulated sightings travel through the ranging wrapper to the lists registered on
 * AudioguideBeaconManager and to range filters. setUp resets the simulation, clears the beacon
 * permission flag and puts a newly constructed AudioguideBeaconManager into its static instance
 * field by reflection, so each test begins with no registered lists; tearDown resets the
 * simulation again. The tests drive everything through SimulatedBeacons.sight and lose, and the
 * assertions right after each call rely on the events having arrived before the call returns.
 */
package de.lanribex.beacon.basis.beaconwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BaseRangeFilterInterface;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.manager.AudioguideBeaconManager;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;

/** Beacon permissions and scanning; sightings reach the beacon lists of the managers. */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {

    /**
     * One UUID serves the station's device config, the filter region and every simulated sighting,
     * so the sightings can match both.
     */
    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * The three permissions the rationale test denies and later grants; the result arrays passed
     * to onRequestPermissionsResult hold one entry per permission, in this order.
     */
    static final String[] SCAN_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Listener callbacks land here in arrival order, so one assertEquals checks the whole
     * sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final BeaconListListener listener = new BeaconListListener() {
        // Only the list-level callbacks and onBeaconLost record anything; the per-beacon
        // onDiscover(Beacon) adds nothing, so a sighting of a listed beacon appears once, as
        // "discover".
        public boolean onDiscover(BeaconList list) { events.add("discover"); return true; }
        public boolean outOfSight(BeaconList list) { events.add("outOfSight"); return true; }
        public boolean doesListen() { return true; }
        public void onDiscover(Beacon beacon) { }
        // The minor is recorded so the assertion can tell which beacon was lost.
        public void onBeaconLost(Beacon beacon) { events.add("lost " + beacon.getMinor()); }
    };

    @Before
    public void setUp() throws Exception {
        SimulatedBeacons.reset();
        // The permission flag sits in a singleton that outlives a test, so it is cleared before
        // each one.
        BeaconPermissionManager.getInstance().setHasBeaconPermission(false);
        // a fresh manager: earlier tests' lists (and their 3 s blocking) stay in the old singleton
        Constructor<AudioguideBeaconManager> c = AudioguideBeaconManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field instance = AudioguideBeaconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field now holds a new object, so AudioguideBeaconManager.instance() returns a
        // manager with no list left from an earlier test.
        instance.set(null, c.newInstance());
    }

    @After
    public void tearDown() {
        SimulatedBeacons.reset();
    }

    @Test
    public void grantedAppScansAndSightingsReachTheBeaconList() {
        // startApp grants every permission first, so scanning is expected to be on as soon as the
        // launcher activity has resumed.
        ActivityController<MainMenuFragmentActivity> app = TestSupport.startApp();
        assertTrue(SimulatedBeacons.isScanning());

        // as the audio guide module does: the manager ranges for the registered lists
        BMWrapper.instance().addAdditionalManager(AudioguideBeaconManager.instance());
        // The list holds the one device the sightings address with 1 and 77; UNK as proximity
        // accepts even an UNKNOWN proximity (see ConfigModelTest), so the 0.3 sighting qualifies.
        BeaconList station = BeaconList.create().withProximity(ProximityActionActivator.UNK).withTime(0)
                .withListener(listener, "ag").withBeacon(new DeviceConfig(77, UUID, 1, 77)).build();
        AudioguideBeaconManager.instance().addBeaconList(station, true);
        AudioguideBeaconManager.instance().doRange(true);

        // Trace: the listed beacon 77 gives "discover", the unlisted 99 gives "outOfSight" for the
        // list, and losing 77 gives "lost 77", which is the expected order below.
        SimulatedBeacons.sight(UUID, 1, 77, 0.3);
        SimulatedBeacons.sight(UUID, 1, 99, 0.2);
        SimulatedBeacons.lose(UUID, 1, 77);
        assertEquals(List.of("discover", "outOfSight", "lost 77"), events);

        // pause keeps scanning (beacon_stop_backgroundscanning=false), stop ends it, restart resumes
        app.pause();
        assertTrue(SimulatedBeacons.isScanning());
        app.stop();
        assertFalse(SimulatedBeacons.isScanning());
        // With scanning stopped this sighting must not reach the list, so the count stays at the
        // three earlier events.
        SimulatedBeacons.sight(UUID, 1, 77, 0.3);
        assertEquals(3, events.size());
        app.restart();
        assertTrue(SimulatedBeacons.isScanning());
        // After the restart the same beacon counts as a new discovery, the fourth event, at index
        // 3.
        SimulatedBeacons.sight(UUID, 1, 77, 0.3);
        assertEquals("discover", events.get(3));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstFilterAddedAfterTheServiceIsReadyIsRanged() throws Exception {
        // as in a fresh process: no manager registered by an earlier test keeps the service ranging
        Field wrapper = BMWrapper.class.getDeclaredField("bmWrapperInstance");
        // additionalManagers of the wrapper singleton keeps ranging alive once a manager is
        // registered; it is emptied here so only the filter can start ranging, and refilled in
        // finally.
        Field registered = BMWrapper.class.getDeclaredField("additionalManagers");
        wrapper.setAccessible(true);
        registered.setAccessible(true);
        List<Object> managers = (List<Object>) registered.get(wrapper.get(null));
        // Snapshot of the registered managers taken before the list is cleared, for the restore in
        // finally.
        List<Object> kept = new ArrayList<>(managers);
        managers.clear();
        TestSupport.startApp();
        List<Integer> tested = new ArrayList<>();
        BaseRangeFilterInterface filter = new BaseRangeFilterInterface() {
            public String getBeaconID() { return UUID; }
            public void testBeaconRegion(Beacon beacon) { tested.add(beacon.getMinor()); }
            // The sighting below uses the same UUID and 9, so it falls into this region and its
            // minor 1 is recorded.
            public Region buildRegion() { return new Region("filter", UUID, 9, null); }
        };
        BMWrapper.instance().addFilter(filter);
        try {
            SimulatedBeacons.sight(UUID, 9, 1, 0.5);
            // One sighting gives exactly one testBeaconRegion call, with minor 1.
            assertEquals(List.of(1), tested);
        } finally {
            BMWrapper.instance().removeFilter(filter);
            // Managers the app registered again during startApp are dropped from the snapshot
            // first, so they are not added twice: with kept [A, B] and managers [B], kept becomes
            // [A] and managers [B, A].
            kept.removeAll(managers);
            managers.addAll(kept);
        }
    }

    @Test
    public void rationaleThenGrantStartsScanningAndDenialShowsToast() {
        TestSupport.grantPermissions();
        // All permissions are granted, then only the three scan permissions are denied, so
        // location coarse, bluetooth and notifications stay granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(SCAN_PERMISSIONS);
        for (String p : SCAN_PERMISSIONS) {
            // With the rationale flag set the activity shows its explanation dialog instead of
            // requesting at once.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        // Built directly rather than by startApp, which would grant every permission again.
        ActivityController<MainMenuFragmentActivity> controller = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
        TestSupport.idle();
        MainMenuFragmentActivity activity = controller.get();
        assertFalse(SimulatedBeacons.isScanning());

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.beacon_permission_reason), shadowOf(rationale).getMessage().toString());
        // The dialog's positive button triggers the permission request; its request code 2 is the
        // one the results below must carry.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result is delivered by hand with code 2; all three denied must show the deactivation
        // toast and leave scanning off.
        activity.onRequestPermissionsResult(2, SCAN_PERMISSIONS, denied);
        assertEquals(activity.getString(R.string.beacon_permission_deactivate), ShadowToast.getTextOfLatestToast());
        assertFalse(SimulatedBeacons.isScanning());

        // The shadow's grant comes first so the permission state matches the granted result passed
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN_PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(2, SCAN_PERMISSIONS, granted);
        assertTrue(SimulatedBeacons.isScanning());
    }
}
