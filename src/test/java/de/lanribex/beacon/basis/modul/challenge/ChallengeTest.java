/*
 * Drives the challenge module, which the main activity opens for a result as a separate
 * ChallengeFragmentActivity with points and highscore tabs and a pager of challenge pages. Beacons
 * are simulated with SimulatedBeacons sightings by UUID and numbers. A challenge counts as found
 * only after its page's play button starts the search and its own beacon is then seen. Static
 * state survives between Robolectric tests, so resetChallengeState clears the handler's and the
 * beacon manager's static lists and sets content and radios before every test. The second test
 * rebuilds the activity from a parcelled Bundle to check that restored pages still find and close
 * their challenge.
 */
package de.lanribex.beacon.basis.modul.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.highscore.HighscoreFactory;
import de.lanribex.beacon.basis.modul.highscore.HighscoreFragment;
import de.lanribex.beacon.basis.modul.punkte.PunkteDummyFragment;
import de.lanribex.beacon.basis.modul.punkte.PunkteFactory;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFactory;

/** The challenge module with its sub-modules; a challenge found at its beacon scores. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * The beacon UUID passed to every sighting; the third sighting argument picks the challenge (8
     * for the first, 9 for the second).
     */
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** Robolectric keeps static state between tests: the beacon registrations of an earlier app. */
    public static void resetChallengeState() throws Exception {
        // Clearing the flag and the map makes the handler register the beacons anew for this
        // test's app.
        ChallengeResultHandler.challengeBeaconsInitDone = false;
        ChallengeResultHandler.beaconChallengeMap.clear();
        ChallengeBeaconManager.instance().clearBeaconLists();
        // lastActiveList is reset by reflection because only clearBeaconLists is called on it; a
        // renamed field makes this throw NoSuchFieldException.
        Field last = ChallengeBeaconManager.class.getDeclaredField("lastActiveList");
        last.setAccessible(true);
        last.set(ChallengeBeaconManager.instance(), null);
        SimulatedBeacons.reset();
        // Stored content, Bluetooth on and the GPS provider on, so the challenge search can run.
        TestSupport.storeContent("stage0.json");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Before
    public void setUp() throws Exception {
        resetChallengeState();
    }

    @Test
    public void challengeFoundAtItsBeaconScoresAndBackGoesToTheStartPage() {
        MainMenuFragmentActivity main = TestSupport.startApp().get();
        main.changeFragmentTo(ChallengeFactory.getModuleType());
        // changeFragmentTo starts an activity for a result here. Robolectric only records the
        // intent, so the test builds the activity from it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChallengeFragmentActivity.class.getName(), started.intent.getComponent().getClassName());

        ChallengeFragmentActivity host = Robolectric.buildActivity(ChallengeFragmentActivity.class, started.intent).setup().get();
        TestSupport.idle();
        ActionBar bar = host.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Punkte", bar.getTabAt(0).getText());
        assertEquals("Highscore", bar.getTabAt(1).getText());
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof PunkteDummyFragment);
        assertTrue(host.isModuleActive(PunkteFactory.getModuleType()));
        TextView score = page.getView().findViewById(R.id.tv_punkte_punktestand);
        // Zero found out of the three challenges in the sample content.
        assertEquals("Punkte: 0 von 3", score.getText().toString());

        // open the first challenge, start the search, stand at its beacon (minor from the config's levels)
        GridView grid = page.getView().findViewById(R.id.gv_punkte_overview_challenges);
        // Clicks grid position 0 with the adapter's own view, which opens the first challenge's
        // page in the pager.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestSupport.idle();
        ChallengeDummyDialogFragment challengePage = activePage(host);
        // A sighting before play must not complete challenge 1. lose then ends it, so the later
        // sighting of minor 8 counts as a new one.
        SimulatedBeacons.sight(UUID, 1, 8, 0.2);
        TestSupport.idle();
        assertFalse("search not started", SharedPreferencesManager.getInstance(host).isChallengeCompletedIndex(1));
        SimulatedBeacons.lose(UUID, 1, 8);
        challengePage.getView().findViewById(R.id.ib_challenge_dl_play).performClick();
        assertTrue(challengePage.isStarted());
        // After play, a sighting of another challenge's beacon leaves the score at 0.
        SimulatedBeacons.sight(UUID, 1, 9, 0.2);
        TestSupport.idle();
        assertEquals("the second challenge's beacon", 0, BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand());
        // The own beacon completes it. Grid position 0 is stored as index 1, and in the second
        // test position 1 becomes index 2.
        SimulatedBeacons.sight(UUID, 1, 8, 0.1);
        TestSupport.idle();

        assertTrue(SharedPreferencesManager.getInstance(host).isChallengeCompletedIndex(1));
        assertEquals(host.getString(R.string.tv_challenge_status_found),
                ((TextView) challengePage.getView().findViewById(R.id.tv_challenge_dl_status)).getText().toString());
        assertEquals(1, BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand());

        // closing the pager shows the new score
        challengePage.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
        TestSupport.idle();
        assertEquals("Punkte: 1 von 3", score.getText().toString());

        // The second tab swaps the content frame to the highscore fragment and marks that module
        // active.
        bar.selectTab(bar.getTabAt(1));
        TestSupport.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HighscoreFragment);
        assertTrue(host.isModuleActive(HighscoreFactory.getModuleType()));

        // Back finishes the host with RESULT_OK. Robolectric does not deliver results by itself,
        // so receiveResult hands it to main, which then shows the start page.
        host.onBackPressed();
        assertTrue(host.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        TestSupport.idle();
        assertTrue(main.isModuleActive(StartseiteFactory.getModuleType()));
    }

    @Test
    public void challengePagerRestoredFromSavedStateStillFindsItsChallengeAndCloses() {
        MainMenuFragmentActivity main = TestSupport.startApp().get();
        main.changeFragmentTo(ChallengeFactory.getModuleType());
        ActivityController<ChallengeFragmentActivity> controller = Robolectric.buildActivity(ChallengeFragmentActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        TestSupport.idle();
        GridView grid = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.gv_punkte_overview_challenges);
        // Grid position 1 opens the second challenge, whose beacon is minor 9.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        TestSupport.idle();

        // the process is restored: activity, pager dialog and pages are made anew from their parcelled state
        Bundle saved = new Bundle();
        // The full lifecycle down to destroy, then a Parcel round trip, so everything restored
        // must survive being parcelled, as after a process restart.
        controller.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChallengeFragmentActivity host = Robolectric.buildActivity(ChallengeFragmentActivity.class, controller.getIntent())
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        TestSupport.idle();
        ChallengeDummyDialogFragment challengePage = activePage(host);
        challengePage.getView().findViewById(R.id.ib_challenge_dl_play).performClick();
        // One sighting after play completes challenge index 2 on the restored page.
        SimulatedBeacons.sight(UUID, 1, 9, 0.1);
        TestSupport.idle();
        assertTrue(SharedPreferencesManager.getInstance(host).isChallengeCompletedIndex(2));

        challengePage.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
        TestSupport.idle();
        View punkte = host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The reset before the test leaves only this challenge found, so 1 of 3.
        assertEquals("Punkte: 1 von 3", ((TextView) punkte.findViewById(R.id.tv_punkte_punktestand)).getText().toString());
    }

    /**
     * Finds the pager fragment by the tag "dl_challenge" and returns its first child page that
     * reports isActive. If there is none, it throws AssertionError, so the test fails with a
     * message.
     */
    static ChallengeDummyDialogFragment activePage(ChallengeFragmentActivity host) {
        TabbedFragment pager = (TabbedFragment) host.getSupportFragmentManager().findFragmentByTag("dl_challenge");
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof ChallengeDummyDialogFragment && ((ChallengeDummyDialogFragment) f).isActive()) {
                return (ChallengeDummyDialogFragment) f;
            }
        }
        throw new AssertionError("no active challenge page");
    }
}
