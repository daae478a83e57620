/*
 * Plays the multichallenge module through Robolectric against the sample content. A test opens the
 * module in the main activity's content frame, picks the one configured group and opens an item's
 * play dialog. A beacon sighting from SimulatedBeacons then completes the item, and the test
 * follows points, percentage, the tracker hit, info, restart and back. The public helpers open and
 * chooseGroup are also used by the highscore tests to enter group mode. Shared challenge progress
 * and the current group are reset before every test, because they live in process-wide state.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.modul.challenge.ChallengeFactory;
import de.lanribex.beacon.basis.modul.challenge.ChallengeFragmentActivity;
import de.lanribex.beacon.basis.modul.challenge.ChallengeTest;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroup;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;
import stubs.server.ContentServer;

/** A challenge group from the config is played; an item found at its beacon scores. */
@RunWith(RobolectricTestRunner.class)
public class MultichallengeTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored challenge progress so points start at zero.
        ChallengeTest.resetChallengeState();
        // No group chosen yet, so the module starts on its group selection.
        MultiChallenge.getInstance().setCurrentChallengeGroup(null);
    }

    public static MultichallengeFragment open(MainMenuFragmentActivity main) {
        main.changeFragmentTo(MultichallengeFactory.getModuleType());
        TestSupport.idle();
        // The fragment is read from the content frame only after idling, once the module switch
        // has committed.
        return (MultichallengeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Chooses the first group in the selection list. */
    public static void chooseGroup(MultichallengeFragment page) {
        ListView groups = page.getView().findViewById(R.id.challenge_listview);
        // The row view is built from the adapter with no convert view, because the list may not
        // have laid out its children yet. Position and id are both 0.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        TestSupport.idle();
    }

    @Test
    public void itemFoundAtItsBeaconScoresRestartClearsAndInfoShowsTheGroupText() {
        MainMenuFragmentActivity main = TestSupport.startApp().get();
        MultichallengeFragment page = open(main);
        View root = page.getView();
        ListView groups = root.findViewById(R.id.challenge_listview);
        // The sample content configures exactly one group.
        assertEquals(1, groups.getAdapter().getCount());
        View row = groups.getAdapter().getView(0, null, groups);
        assertEquals("Schatzsuche", ((TextView) row.findViewById(R.id.firstLine)).getText().toString());
        assertEquals("Finden Sie die beiden Objekte.", ((TextView) row.findViewById(R.id.secondLine)).getText().toString());

        chooseGroup(page);
        assertEquals(View.VISIBLE, root.findViewById(R.id.play_challenge_container).getVisibility());
        TextView points = root.findViewById(R.id.tv_punkte_punktestand);
        TextView percentage = main.getWindow().getDecorView().findViewById(R.id.tv_ab_percentage);
        // Two items in the group, none found yet.
        assertEquals("Punkte: 0 von 2", points.getText().toString());
        assertEquals("0%", percentage.getText().toString());

        // open the first item, start the search and stand at its beacon (device 304 = minor 5)
        GridView grid = root.findViewById(R.id.challenge_grid);
        // Opens the first item's play dialog, which lives in the page's child fragment manager.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestSupport.idle();
        ChallengePlayDialogFragment dialog = (ChallengePlayDialogFragment)
                page.getChildFragmentManager().findFragmentByTag("challenge_play_dialog_fragment");
        assertTrue(TestSupport.wide(dialog.getDialog()));
        assertEquals("Die Uhr", ((TextView) dialog.getView().findViewById(R.id.tv_challenge_dl_aufgabe)).getText().toString());
        // Starts the search, so the sighting below counts for this item.
        dialog.getView().findViewById(R.id.ib_challenge_dl_play).performClick();
        SimulatedBeacons.sight(ChallengeTest.UUID, 1, 5, 0.2);
        TestSupport.idle();

        // Completion is stored per group and item index, and survives in SharedPreferencesManager.
        assertTrue(SharedPreferencesManager.getInstance(main).isChallengeCompletedIndex(1, 0));
        assertEquals(main.getString(R.string.tv_challenge_status_found),
                ((TextView) dialog.getView().findViewById(R.id.tv_challenge_dl_status)).getText().toString());
        List<TrackMe> hits = BeaconCMSApp.getInstance().getPiwikTracker().getHits();
        // The newest tracker hit is the found event.
        TrackMe found = hits.get(hits.size() - 1);
        assertEquals("de/challenge/_Die Uhr/found", found.get(QueryParams.ACTION_NAME));
        // Level, progress and group all read 1 after the first find.
        assertEquals("{\"1\":[\"clg_level\",\"1\"],\"2\":[\"clg_progress\",\"1\"],\"3\":[\"clg_group\",\"1\"]}",
                found.get(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES));

        dialog.getView().findViewById(R.id.iv_challenge_dl_return).performClick();
        TestSupport.idle();
        // Returning from the dialog refreshes the counters: 1 of 2 gives 50%.
        assertEquals("Punkte: 1 von 2", points.getText().toString());
        assertEquals("50%", percentage.getText().toString());

        // info: the group's text; restart (after confirm) clears the progress
        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_info);
        TestSupport.idle();
        View info = main.getSupportFragmentManager().findFragmentByTag("info").getView();
        // The info dialog shows the group's description, the same text as the selection row's
        // second line.
        assertEquals("Finden Sie die beiden Objekte.", ((TextView) info.findViewById(R.id.tv_dl_appinfo_text)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_restart);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Progress is only cleared after the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(SharedPreferencesManager.getInstance(main).isChallengeCompletedIndex(1, 0));
        assertEquals("Punkte: 0 von 2", points.getText().toString());
        assertEquals("0%", percentage.getText().toString());

        // back returns to the group selection
        main.onBackPressed();
        // Back from play mode shows the selection again and ends play mode.
        assertEquals(View.VISIBLE, root.findViewById(R.id.choose_challenge_container).getVisibility());
        assertFalse(MultiChallenge.getInstance().isPlayMode());

        // the Challenge opened after a group was played shows its own three challenges again
        main.changeFragmentTo(ChallengeFactory.getModuleType());
        // The challenge module opens in its own activity for a result, so it is built from the
        // intent the main activity tried to start.
        ChallengeFragmentActivity host = Robolectric.buildActivity(ChallengeFragmentActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.idle();
        View punkte = host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // Three challenges of its own, not the group's two, so group mode does not leak into the
        // single challenge module.
        assertEquals("Punkte: 0 von 3", ((TextView) punkte.findViewById(R.id.tv_punkte_punktestand)).getText().toString());
    }

    @Test
    public void startNeedsAGroupAndThePlayedGroupStaysShownAfterRotation() {
        ActivityController<MainMenuFragmentActivity> controller = TestSupport.startApp();
        MultichallengeFragment page = open(controller.get());
        // Start with no group chosen must not enter play mode.
        page.getView().findViewById(R.id.start_challenge_button).performClick();
        assertFalse("no group chosen", MultiChallenge.getInstance().isPlayMode());

        chooseGroup(page);
        // Recreating the activity must restore the chosen group and play mode.
        MainMenuFragmentActivity main = controller.recreate().get();
        TestSupport.idle();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.play_challenge_container).getVisibility());
        // The grid still lists the group's two items after recreation.
        assertEquals(2, ((GridView) root.findViewById(R.id.challenge_grid)).getAdapter().getCount());
    }

    @Test
    public void groupFollowsTheLanguageAndLeavesOutActionsWithoutBeacon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the server's stage0.json from disk so it can be edited before parsing.
        JSONObject root = new JSONObject(new String(Files.readAllBytes(
                new File(ContentServer.defaultDataDir(), "config/stage0.json").toPath()), StandardCharsets.UTF_8));
        JSONArray actions = root.getJSONObject("data").getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            if ("c2".equals(actions.getJSONObject(i).getString("id"))) {
                // Action c2 is pointed at region 499 instead of its own; the group is expected to
                // drop c2 for lack of a beacon.
                actions.getJSONObject(i).put("regions", new JSONArray("[499]"));
            }
        }
        // Parsed directly from the edited JSON, without the server or the running app.
        BeaconConfig config = ConfigHandler.getInstance(app).parseData(root.toString());
        // Set before the group is built, so titles and questions come out in English.
        SharedPreferencesManagerLanguage.getInstance(app).setCurLanguageCode("en");

        // Built from the first challenge config of the "challenge" module, as the app does for a
        // group.
        ChallengeGroup group = MultiChallenge.createChallengeGroup(
                config.getModuleConfig("challenge").getChallengeConfigs().get(0), config);
        assertEquals("Treasure hunt", group.getChallengeGroupTitle());
        // Only the remaining item with a beacon is kept.
        assertEquals(1, group.getChallengeList().size());
        ChallengeGroupItem item = group.getChallengeList().get(0);
        assertEquals("The clock", item.getTitle());
        assertEquals("How many hands has the clock?", item.getQuestion());
        // Device 304 with minor 5, the beacon sighted in the first test.
        assertEquals(304, item.getBeaconDevice().getId());
        assertEquals(5, item.getBeaconDevice().getMinorId());
    }
}
