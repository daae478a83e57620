/*
 * Checks the hidden staging switch on the licence page, with a test content server started before
 * the test and stopped after it. The test taps the version text five times and confirms the
 * AlertDialog. It then expects staging to be on, the activity to be finishing and current/ to be
 * empty. Finally it starts the app again and downloads content, checking that the server got a
 * stage=1 config request.
 */
package de.lanribex.beacon.basis.main.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.licenseadvice.LicenseAdviceFactory;
import stubs.server.ContentServer;

/** Five quick taps on the licence page's version text switch to staging; the next download asks for stage=1. */
@RunWith(RobolectricTestRunner.class)
public class StagingTest {

    /**
     * Its request log shows which stage the second download asked for.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fiveTapsSwitchToStagingDeleteContentAndNextDownloadAsksStage1() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.storeContent("stage0.json");
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // idle lets the fragment change complete, so the licence page's version view exists for
        // findViewById.
        a.changeFragmentTo(LicenseAdviceFactory.getModuleType());
        TestSupport.idle();
        TextView version = a.findViewById(R.id.versionView);
        // No "(S)" marker while staging is off.
        assertFalse(version.getText().toString().contains("(S)"));
        // Four taps stay below the threshold, and the null check below shows that no dialog has
        // opened yet.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The fifth tap opens the confirmation dialog.
        version.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // The positive button confirms the switch; idle runs the work it posts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertTrue(BeaconCMSApp.getInstance().getStaging());
        assertTrue(a.isFinishing());
        File current = new File(app.getDir("termine", Context.MODE_PRIVATE), "current");
        // listFiles returns an empty array rather than null, so current/ still exists but has been
        // emptied.
        assertEquals(0, current.listFiles().length);

        // the app is opened again: no content -> download -> staging content
        MainMenuFragmentActivity b = TestSupport.startApp().get();
        // With current/ empty, the new activity shows the missing-config dialog again.
        ContentDownloadTest.dialog(b, R.string.main_dialog_config_missing_title).getView()
                .findViewById(R.id.btn_dl_appinfo_okay).performClick();
        // The wait ends only on the staging content's modDate, which differs from stage 0's.
        assertTrue(TestSupport.waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null
                && "2024-05-15T10:00:00Z".equals(BeaconCMSApp.getInstance().getCurrentConfig().modDate()), 20000));
        assertTrue(server.requests().contains("GET /config?stage=1"));
    }
}
