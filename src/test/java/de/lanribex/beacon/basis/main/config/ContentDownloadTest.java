/*
 * Runs the app's content download under Robolectric against a test content server that is started
 * before each test and stopped after it. Each test starts the main activity through TestSupport
 * and answers the download dialogs by clicking their buttons. It then polls until the current
 * config changes and checks files in the private "termine" directory, the server's request log,
 * notifications and module readiness. Tests that need existing content call
 * TestSupport.storeContent before startApp, so the app starts with that content. The static
 * helpers find a dialog by its shown title, build paths under current/ and give a resource's local
 * file name; StagingTest reuses dialog.
 */
package de.lanribex.beacon.basis.main.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.utils.AppDialogFragment;
import stubs.server.ContentServer;

/** First content and update, from the app's start against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    /**
     * Fully qualified factory class name, used as the key passed to getModule to fetch the exhibit
     * list module.
     */
    static final String EXPONAT_LIST = "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory";
    /**
     * requests() holds the request lines this server has answered, such as "GET /config?stage=0",
     * so tests can check what was fetched and what was not.
     */
    private ContentServer server;
    private Context app;

    /**
     * A server is started for every test, so each test reads its own request log; the declined
     * test relies on that log being empty.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The newest AppDialogFragment on screen whose title is the given string, or null. */
    static AppDialogFragment dialog(MainMenuFragmentActivity a, int titleRes) {
        // The title is resolved once; contentEquals compares it with the TextView's CharSequence,
        // which need not be a String.
        String title = a.getString(titleRes);
        // Returns the first match in the manager's fragment list, or null if no fragment matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The getView and isAdded checks skip fragments that have no view or are not attached,
            // so findViewById is only called on a live view.
            if (f instanceof AppDialogFragment && f.getView() != null && f.isAdded()
                    && title.contentEquals(((TextView) f.getView().findViewById(R.id.tv_dl_appinfo_title)).getText())) {
                return (AppDialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Builds the path of a file in the current/ folder under the app-private "termine" directory;
     * the file need not exist.
     */
    static File current(Context app, String name) {
        return new File(app.getDir("termine", Context.MODE_PRIVATE), "current/" + name);
    }

    /**
     * Looks up the resource by id, takes its item for the two "de" arguments and returns the local
     * file name built for it, so tests can find files whose names depend on the config.
     */
    static String localName(BeaconConfig c, int resourceId) {
        return c.getResource(resourceId).getLocalizedResItem("de", "de").buildLocalFileName();
    }

    @Test
    public void firstStartAsksForContentAndOkDownloadsItToCurrentAndReadiesModules() {
        // Without stored content, the start shows the missing-config dialog, and the module is not
        // ready yet.
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        ModuleInterface list = BeaconCMSApp.getInstance().getModule(EXPONAT_LIST);
        assertFalse(list.isReady());
        AppDialogFragment ask = dialog(a, R.string.main_dialog_config_missing_title);
        assertNotNull(ask);
        assertTrue(TestSupport.wide(ask.getDialog()));
        // OK starts the download, which does not finish within the click, so the test polls for up
        // to 20000 ms until a current config exists.
        ask.getView().findViewById(R.id.btn_dl_appinfo_okay).performClick();

        assertTrue(TestSupport.waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null, 20000));
        BeaconConfig cfg = BeaconCMSApp.getInstance().getCurrentConfig();
        assertEquals("2024-05-01T10:00:00Z", cfg.modDate());
        assertTrue(current(app, "config_beacon.json").isFile());
        // The expected name is "_", then the hashCode of the modDate string with 74 appended (74
        // is the file's byte length, checked next), then "_station1.png". String.hashCode can be
        // negative, which gives a name starting "_-".
        File image = current(app, "_" + ("2024-05-01T10:00:00Z" + 74).hashCode() + "_station1.png");
        assertEquals(74, image.length());
        // the item now names the local file the modules open
        assertEquals(image.getName(), cfg.getResource(2).getItemForLanguage("de").getTextOrFile());
        // Stage 0 is requested when staging is off; StagingTest checks that stage=1 is requested
        // after switching.
        assertTrue(server.requests().contains("GET /config?stage=0"));
        // Readiness follows the config switch, so it is checked only after the wait.
        assertTrue(list.isReady());
    }

    @Test
    public void declinedFirstDownloadShowsTheDeclinedDialog() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // Dismiss instead of OK; idle runs the queued main-looper work so that the declined dialog
        // gets shown.
        dialog(a, R.string.main_dialog_config_missing_title).getView().findViewById(R.id.btn_dl_appinfo_dismiss).performClick();
        TestSupport.idle();
        assertNotNull(dialog(a, R.string.main_dialog_config_declined_title));
        // An empty log shows that declining fetched nothing, not even the config.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void newerConfigIsOfferedAndOkSwitchesToItWithProgressNotification() throws Exception {
        // The stored content gives the app a current config at start; the "update" variant makes
        // the server offer a newer one.
        TestSupport.storeContent("stage0.json");
        server.setConfigVariant("update");
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        assertEquals("2024-05-01T10:00:00Z", BeaconCMSApp.getInstance().getCurrentConfig().modDate());
        // The update offer only comes after the app has checked the server, so the test waits for
        // the dialog.
        assertTrue(TestSupport.waitFor(() -> dialog(a, R.string.main_dialog_update_available_title) != null, 20000));
        dialog(a, R.string.main_dialog_update_available_title).getView().findViewById(R.id.btn_dl_appinfo_okay).performClick();

        // The switch is done once the current config's modDate changes to the updated value.
        assertTrue(TestSupport.waitFor(() -> "2024-06-01T10:00:00Z".equals(BeaconCMSApp.getInstance().getCurrentConfig().modDate()), 20000));
        BeaconConfig cfg = BeaconCMSApp.getInstance().getCurrentConfig();
        // The name comes from the new config, because the changed image gets a new local name.
        assertTrue(current(app, localName(cfg, 2)).isFile());
        assertTrue(localName(cfg, 2).endsWith("_station1_v2.png"));
        assertTrue(server.requests().contains("GET /media/station1_v2.png"));
        // unchanged files were copied, not fetched again
        assertFalse(server.requests().toString().contains("station2.png"));
        // Once the switch is done, the "update" working folder must be gone from the "termine"
        // directory.
        assertFalse(new File(app.getDir("termine", Context.MODE_PRIVATE), "update").exists());

        // During the update exactly one notification is present. idleFor advances the main looper
        // by 6 seconds and runs delayed tasks, so the notification must be removed within that
        // time.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void sameConfigOnServerRaisesNoDialog() throws Exception {
        // The same stored content and the default server variant, so the server's config matches
        // the current one.
        TestSupport.storeContent("stage0.json");
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // After the config request is seen, the test sleeps and then idles, so the response
        // handling and any dialog it posts have run before the null checks.
        assertTrue(TestSupport.waitFor(() -> server.requests().contains("GET /config?stage=0"), 20000));
        Thread.sleep(500);
        TestSupport.idle();
        assertNull(dialog(a, R.string.main_dialog_update_available_title));
        assertNull(dialog(a, R.string.main_dialog_update_failed_title));
    }

    @Test
    public void serverDownDuringUpdateEndsInUpdateFailedDialogAndKeepsContent() throws Exception {
        TestSupport.storeContent("stage0.json");
        server.setConfigVariant("update");
        // The controller is kept so that the activity can be recreated later in the test.
        ActivityController<MainMenuFragmentActivity> controller = TestSupport.startApp();
        MainMenuFragmentActivity a = controller.get();
        assertTrue(TestSupport.waitFor(() -> dialog(a, R.string.main_dialog_update_available_title) != null, 20000));
        // Stopping the server between the offer and OK makes the download fail.
        server.stop();
        dialog(a, R.string.main_dialog_update_available_title).getView().findViewById(R.id.btn_dl_appinfo_okay).performClick();

        assertTrue(TestSupport.waitFor(() -> dialog(a, R.string.main_dialog_update_failed_title) != null, 20000));
        // A failed update leaves the old config current.
        assertEquals("2024-05-01T10:00:00Z", BeaconCMSApp.getInstance().getCurrentConfig().modDate());
        // a rotation recreates the dialog with its texts
        controller.recreate();
        // After recreate, controller.get() returns the new activity; a still refers to the
        // destroyed one.
        TestSupport.idle();
        assertNotNull(dialog(controller.get(), R.string.main_dialog_update_failed_title));
    }
}
