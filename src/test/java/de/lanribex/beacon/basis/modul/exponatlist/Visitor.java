package de.lanribex.beacon.basis.modul.exponatlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kontakt.sdk.android.ble.manager.SimulatedBeacons;
import com.special.residemenu.ResideMenu;

import org.robolectric.RuntimeEnvironment;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.ModuleInterface;

/** What the list and map tests do as a visitor: start the app with the sample content, tap texts, walk to beacons. */
public final class Visitor {

    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Visitor() {
    }

    /** Bluetooth and location on or off. */
    public static void radio(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Starts the app with the sample content and waits until the module (factory name) is ready. */
    public static MainMenuFragmentActivity start(String moduleId) throws Exception {
        return start("stage0.json", moduleId);
    }

    /** The same with other content (a file under stubs/content/config). */
    public static MainMenuFragmentActivity start(String content, String moduleId) throws Exception {
        SimulatedBeacons.reset();
        TestSupport.storeContent(content);
        MainMenuFragmentActivity activity = TestSupport.startApp().get();
        ModuleInterface module = BeaconCMSApp.getInstance().getModule(moduleId);
        assertTrue(TestSupport.waitFor(module::isReady, 10000));
        return activity;
    }

    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text on screen (its nearest ancestor that reacts to a tap). */
    public static void click(FragmentActivity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        TestSupport.idle();
    }

    /** Opens the module (factory name) from the side menu. */
    public static void openFromMenu(FragmentActivity activity, String moduleId) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ResideMenu menu = (ResideMenu) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        assertTrue(menu.getMenuItemByMId(ResideMenu.DIRECTION_LEFT, moduleId).performClick());
        TestSupport.idle();
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(FragmentActivity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
        TestSupport.idle();
    }

    public static void sight(int minor) {
        SimulatedBeacons.sight(UUID, 1, minor, 0.5);
        TestSupport.idle();
    }
}
