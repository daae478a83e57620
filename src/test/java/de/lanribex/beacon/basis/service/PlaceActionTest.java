/*
 * Robolectric tests of place actions. A config built in code ties action 42 to region 5, which
 * holds device 3 (UUID, major 1, minor 70), and the "app" module lists that action.
 * SimulatedBeacons sightings and losses drive region entry and exit. Posted notifications are read
 * through the shadow NotificationManager. The "actions" shared preferences hold when each action
 * last fired and are cleared before every test. The static helpers are public so TrackingTest can
 * reuse them.
 */
package de.lanribex.beacon.basis.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.MessageConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;

/** A configured region entered or left from the beacon sightings posts its place action's notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActionTest {

    /**
     * Shared by the device config and every simulated sighting; a sighting with another UUID would
     * match no device.
     */
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** The "app" module with one place action (id 42, region 5 = device 1/70) with the given activator. */
    public static BeaconConfig placeActionConfig(PlaceActionActivator activator) {
        BeaconConfig config = new BeaconConfig("2024-01-01");
        // Map key and DeviceConfig id are both 3, the id that the region refers to below.
        config.addDevices(Collections.singletonMap(3, new DeviceConfig(3, UUID, 1, 70)));
        RegionConfig region = new RegionConfig(5);
        region.addDeviceID(3);
        config.addRegions(Collections.singletonMap(5, region));
        PlaceAction action = new PlaceAction(0, 0, true, true, activator, Arrays.asList(5), Collections.<Integer>emptyList());
        // The id must match the map key below and the module's action list; the popup and the
        // tracker show it as "place-42".
        action.setId("42");
        // Its title "Saal 1" becomes the notification title and, in TrackingTest, the tracked
        // action name "de/app/Saal 1".
        action.addMessages(Arrays.asList(new MessageConfig("Willkommen im Saal 1", "de", "Saal 1")));
        config.addActions(Collections.<String, AbstractAction>singletonMap("42", action));
        // Only actions listed by the "app" module are active; appModuleWithoutActionsPostsNothing
        // replaces this list with null.
        config.addModules(Collections.singletonMap(1, new ModuleConfig(1, "app", Arrays.asList("42"), null, null, null)));
        return config;
    }

    /** Starts the app (scanning) and hands it the config. */
    public static ActivityController<MainMenuFragmentActivity> startWithConfig(PlaceActionActivator activator) {
        // Clears the simulated beacons so that devices seen in an earlier test do not count as
        // already in range.
        SimulatedBeacons.reset();
        ActivityController<MainMenuFragmentActivity> controller = TestSupport.startApp();
        // The config is handed over after the start, as the app does once its config is loaded.
        BeaconCMSApp.getInstance().configIsReady(placeActionConfig(activator));
        return controller;
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    @Before
    public void clearHoldWindow() {
        RuntimeEnvironment.getApplication().getSharedPreferences("actions", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void enteringPostsNotificationOnceAndTapShowsPopup() {
        ActivityController<MainMenuFragmentActivity> app = startWithConfig(PlaceActionActivator.ENTER);

        SimulatedBeacons.sight(UUID, 1, 70, 1.0);
        // A second sighting while the device is still in range is no new entry, so the count stays
        // at one.
        SimulatedBeacons.sight(UUID, 1, 70, 0.8);
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Saal 1", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // leaving (ENTER only) and entering again inside the hold window post nothing
        manager().cancelAll();
        SimulatedBeacons.lose(UUID, 1, 70);
        SimulatedBeacons.sight(UUID, 1, 70, 1.0);
        // Leaving does not fire an ENTER action, and the new entry falls inside the hold window of
        // the first firing.
        assertEquals(0, notifications().size());

        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The tap intent goes to the running activity as a new intent instead of starting another
        // one.
        app.newIntent(tap);
        TestSupport.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's layout holds the text as child 0 and its OK button as child 1.
        TextView text = (TextView) ((LinearLayout) popup.getContentView()).getChildAt(0);
        assertEquals("Popup. ID=place-42", text.getText().toString());

        // a second tap while the first popup shows: each OK closes its own popup
        app.newIntent(tap);
        TestSupport.idle();
        // The second tap opens a second popup; closing the first must not close the second.
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertTrue(second.isShowing());
        ((LinearLayout) second.getContentView()).getChildAt(1).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void appModuleWithoutActionsPostsNothing() {
        startWithConfig(PlaceActionActivator.ENTER);
        BeaconConfig config = placeActionConfig(PlaceActionActivator.ENTER);
        // Same module id 1, now with a null action list, so the config handed over next has no
        // active place action.
        config.addModules(Collections.singletonMap(1, new ModuleConfig(1, "app", null, null, null, null)));
        BeaconCMSApp.getInstance().configIsReady(config);

        SimulatedBeacons.sight(UUID, 1, 70, 1.0);
        assertEquals(0, notifications().size());
    }

    @Test
    public void exitActionFiresOnLeavingAndAgainAfterTheHoldWindow() {
        startWithConfig(PlaceActionActivator.EXIT);

        SimulatedBeacons.sight(UUID, 1, 70, 1.0);
        // Device 1/80 belongs to no region; entering region 5 does not fire an EXIT action.
        SimulatedBeacons.sight(UUID, 1, 80, 1.0);
        assertEquals(0, notifications().size());
        // every resume hands the stored config, as a new object, to configIsReady: the entered region stays
        BeaconCMSApp.getInstance().configIsReady(placeActionConfig(PlaceActionActivator.EXIT));
        // Losing device 1/70 leaves region 5, which fires the EXIT action once.
        SimulatedBeacons.lose(UUID, 1, 70);
        assertEquals(1, notifications().size());

        // hold 0 means one hour: an hour later the action fires again
        manager().cancelAll();
        Map<String, ?> fired = RuntimeEnvironment.getApplication().getSharedPreferences("actions", Context.MODE_PRIVATE).getAll();
        RuntimeEnvironment.getApplication().getSharedPreferences("actions", Context.MODE_PRIVATE).edit()
                .putLong("42", (Long) fired.get("42") - 3601 * 1000L).commit();
        SimulatedBeacons.sight(UUID, 1, 70, 1.0);
        // Entering and leaving again now fires, giving exactly one new notification.
        SimulatedBeacons.lose(UUID, 1, 70);
        assertEquals(1, notifications().size());
    }
}
