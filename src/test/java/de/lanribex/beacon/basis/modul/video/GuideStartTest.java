/*
 * Robolectric tests of the start screen of one guide, opened from a guide JSON file through the
 * Guide helpers. In the first test, the radio is off, so the automatic start shows the Bluetooth
 * hint under tag "bl" and leaves the start button visible without listening. A click after
 * Guide.radio(true) then hides the button, shows the lv_start_ag view and starts listening. In the
 * second test, a locked guide opens its unlock dialog under tag "agu". A non-matching scan, a
 * cancelled scan and a negative answer each leave the module silent. Each test sets the radio
 * before Guide.open, because opening already runs the automatic start.
 */
package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

/** The start screen of a single guide; a locked guide asks for its QR code first (the check stays in force). */
@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    @Test
    public void startButtonListensOnceBluetoothAndLocationAreOn() throws Exception {
        Guide.radio(false);
        MainMenuFragmentActivity a = Guide.open("../guide/one_guide.json");
        AudioGuideStartFragment start = (AudioGuideStartFragment) Guide.content(a);
        View button = start.requireView().findViewById(R.id.iv_fragment_start_ag_btn);
        // the automatic start found Bluetooth off: hint, start button stays
        assertEquals(a.getString(R.string.dl_bluetooth_title), Guide.dialogTitle(a.getSupportFragmentManager(), "bl"));
        assertEquals(View.VISIBLE, button.getVisibility());
        // Without Bluetooth nothing was started, so a later listening state can only come from the
        // click below.
        assertFalse(Guide.module().doesListen());

        Guide.radio(true);
        // The same button now retries the start, this time with Bluetooth and location on.
        Guide.click(button);
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, start.requireView().findViewById(R.id.lv_start_ag).getVisibility());
        // The screen shows the searching text once listening has begun.
        Guide.view(a, a.getString(R.string.start_ag_searching_guide));
        assertTrue(Guide.module().doesListen());
    }

    @Test
    public void lockedGuideStartsNothingOnAWrongOrCancelledScan() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("../guide/one_locked_guide.json");
        FragmentManager fm = a.getSupportFragmentManager();
        View button = Guide.content(a).requireView().findViewById(R.id.iv_fragment_start_ag_btn);
        assertEquals(a.getString(R.string.guide_unlocker_locked_dialog_title), Guide.dialogTitle(fm, "agu"));

        // Accepting the dialog leads to the scan, whose result Guide.scan supplies.
        Guide.answer(fm, "agu", true);
        // This code does not unlock this guide, so the failure toast appears and nothing starts
        // listening.
        Guide.scan(a, "MAK-EXPERT-2023");
        assertEquals(a.getString(R.string.guide_unlocker_unlock_failed_message), ShadowToast.getTextOfLatestToast());
        assertFalse(Guide.module().doesListen());

        // Clicking the still visible button opens the same unlock dialog again.
        Guide.click(button);
        Guide.answer(fm, "agu", true);
        // A null scan result stands for a cancelled scan and gets its own toast.
        Guide.scan(a, null);
        assertEquals(a.getString(R.string.guide_unlocker_scan_canceled_message), ShadowToast.getTextOfLatestToast());

        // Back in the dialog opens no scanner
        Guide.click(button);
        Guide.answer(fm, "agu", false);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertFalse(Guide.module().doesListen());
        // After all three failures the button stays visible, unlike the successful start in the
        // first test, which hides it.
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
