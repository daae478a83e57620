package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.manager.AudioguideBeaconManager;
import de.lanribex.beacon.basis.modul.exponatlist.Visitor;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the audio guide tests do as a visitor: start the app with content, open the guide, walk to beacons, scan. */
final class Guide {

    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Guide() {
    }

    /** Bluetooth and location on or off. */
    static void radio(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Starts the app with stored content (a file under stubs/content/config) and taps "Audioguide" on the start page. */
    static MainMenuFragmentActivity open(String content) throws Exception {
        SimulatedBeacons.reset();
        // Robolectric keeps statics between tests: the station found in an earlier test must not hold this one
        Field last = AudioguideBeaconManager.class.getDeclaredField("lastActiveList");
        last.setAccessible(true);
        last.set(AudioguideBeaconManager.instance(), null);
        // every media file of the sample content plays one minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestSupport.storeContent(content);
        MainMenuFragmentActivity activity = TestSupport.startApp().get();
        assertTrue(TestSupport.waitFor(() -> module().isReady(), 10000));
        click(activity, "Audioguide");
        return activity;
    }

    static VideoModule module() {
        return (VideoModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
    }

    static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View view(Activity activity, String text) {
        View v = Visitor.find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        return v;
    }

    /** Taps the text on screen (its nearest ancestor that reacts to a tap). */
    static void click(Activity activity, String text) {
        View v = view(activity, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    static void click(View v) {
        assertTrue(v.performClick());
        TestSupport.idle();
    }

    /** A found station holds for 3 s (BeaconList measures it with the wall clock). */
    static void waitOutStationHold() throws InterruptedException {
        Thread.sleep(3100);
        TestSupport.idle();
    }

    /** Runs what the main thread has due within the next ms (delayed posts). */
    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void sight(int minor) {
        SimulatedBeacons.sight(UUID, 1, minor, 0.5);
        TestSupport.idle();
    }

    static void lose(int minor) {
        SimulatedBeacons.lose(UUID, 1, minor);
        TestSupport.idle();
    }

    static String dialogTitle(FragmentManager fm, String tag) {
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return ((TextView) dialog.requireView().findViewById(R.id.tv_dl_appinfo_title)).getText().toString();
    }

    /** Presses OK (true) or Back (false) of the app dialog shown under tag. */
    static void answer(FragmentManager fm, String tag, boolean ok) {
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        click(dialog.requireView().findViewById(ok ? R.id.btn_dl_appinfo_okay : R.id.btn_dl_appinfo_dismiss));
    }

    /** The QR scanner was opened; it returns text, or is cancelled when text is null. */
    static void scan(Activity activity, String text) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no scanner opened", request);
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // (a cancel carries an empty Intent: Robolectric drops a result without one)
        Intent result = text == null ? new Intent() : new Intent().putExtra("SCAN_RESULT", text);
        shadowOf(activity).receiveResult(request.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        TestSupport.idle();
    }
}
