package de.lanribex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

/** Starts the app as a user does: MakApp, then the launcher activity with the permissions granted. */
public final class TestSupport {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS};

    private TestSupport() {
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Launches MainMenuFragmentActivity through onResume with the permissions granted and runs what it posted. */
    public static ActivityController<MainMenuFragmentActivity> startApp() {
        grantPermissions();
        ActivityController<MainMenuFragmentActivity> controller =
                Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
