/*
 * Robolectric test of what the tracker records when the app is opened by tapping a place-action
 * notification after the app was destroyed. It reuses PlaceActionTest's helpers. startWithConfig
 * runs the app with action 42 (ENTER) on region 5, and a sighting of device 1/70 posts the
 * notification. The intent saved in the notification's PendingIntent then starts a fresh activity.
 */
package de.lanribex.beacon.basis.piwik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.service.PlaceActionTest;

/** Opening the app from a place-action notification tracks the notification event with its custom variables. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void notificationEventReachesTrackerWithCustomVariables() {
        // The "actions" preferences keep when each action last fired, so they are cleared first;
        // otherwise a firing from an earlier test could fall into the hold window and post
        // nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("actions", Context.MODE_PRIVATE).edit().clear().commit();
        ActivityController<MainMenuFragmentActivity> app = PlaceActionTest.startWithConfig(PlaceActionActivator.ENTER);
        SimulatedBeacons.sight(PlaceActionTest.UUID, 1, 70, 1.0);
        // The sighting must have posted at least one notification, or get(0) throws.
        Notification notification = PlaceActionTest.notifications().getAllNotifications().get(0);

        // the app is closed before the tap, which starts it anew
        app.pause().stop().destroy();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainMenuFragmentActivity.class, tap).setup();
        TestSupport.idle();

        List<TrackMe> hits = BeaconCMSApp.getInstance().getPiwikTracker().getHits();
        // The last hit is the one recorded for the tap; earlier hits come from the first app run.
        TrackMe hit = hits.get(hits.size() - 1);
        assertEquals("de/app/Saal 1", hit.get(QueryParams.ACTION_NAME));
        // "1-70" is the device's major and minor, region 5 is the configured region, and
        // "place-42" joins the action type with id 42.
        assertEquals("{\"1\":[\"notificationtype\",\"localnotification\"],\"2\":[\"device\",\"1-70\"],"
                + "\"3\":[\"region\",\"5\"],\"4\":[\"action\",\"place-42\"]}", hit.get(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES));
    }
}
